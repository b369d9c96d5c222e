/*
 * Static numeric helpers for a 3D game written against the M3G Transform class. They cover fast
 * approximations of degree sine and cosine, atan2 and square root, vector math on float arrays,
 * and polygon-edge stepping over short vertex arrays. They also extract axis columns from a
 * Transform, quicksort Orderable arrays and test segment intersection. Many methods write into
 * private static buffers and return those same arrays, so each result is overwritten by the next
 * call and a caller must copy it if it must last. segmentsIntersect publishes its result through
 * the static fields hitPoint and lastHitParam. The polygon helpers work as a chain:
 * nearestEdgeIndex and nextPolygonIndex both decide sides through isOutsideEdge and wrap indices
 * with wrapIndex.
 */
import java.util.Random;

import javax.microedition.m3g.Transform;

public final class MathUtil {

    /** Signed angle in degrees between two 3D vectors; the sign comes from the z component of their cross product. */
	public static float angleBetween(float[] a, float[] b) {
		// Squared lengths and the dot product are combined so that only one square root is taken,
		// for the magnitude of the cross product.
		float aa = a[0] * a[0] + a[1] * a[1] + a[2] * a[2];
		float bb = b[0] * b[0] + b[1] * b[1] + b[2] * b[2];
		float ab = a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; 
		// Lagrange identity: |a|²|b|² − (a·b)² equals |a×b|², so this is the length of the cross
		// product without building the vector.
		float cross = sqrt(aa * bb - ab * ab);
		// This atan2 takes (x, y), so this is the angle of the point (a·b, |a×b|), which lies in
		// [0, pi] because cross is never negative. Example: a=(1,0,0), b=(0,1,0) gives ab=0 and
		// cross=1, so the result is pi/2, which becomes 90 degrees below.
		float angle = atan2(ab, cross);	

		angle *= (float) (180.0 / Math.PI);
		// Only the x and y components decide the sign; for the example above this is 1*1 − 0*0 =
		// 1, so the result stays +90.
		float sign = (a[0] * b[1]) - (a[1] * b[0]);
		
		//determine sign from the z component of the cross product
		if (sign < 0)
			angle = -angle;			
		
		return angle;
	}
	
    
    public static boolean randomBoolean() {
    	// randomInt(0, 2) yields 0 or 1, so each outcome has about even odds.
    	int r = randomInt(0, 2);
    	if (r == 1)
    		return true;
    	else
    		return false;
    }
	
	public static float nextRandomFloat() {
    	return random.nextFloat();
	}	
	
	public static int randomInt(int lo, int range) {
		// The result lies in [lo, lo + range); Random.nextInt throws IllegalArgumentException when
		// range is not positive.
		return lo + random.nextInt(range);
	}

	public static float cosDeg(float angle) {
		float a;

		boolean neg = false;
		
		a = angle;
		
		if ( a < 0 || a > 360 ) {
			// The factor is 1/360, and the cast truncates toward zero, so negative angles need one
			// extra decrement. Example: -30 gives n=0, then n=-1, and a becomes 330; 400 gives n=1
			// and a becomes 40.
			int n = (int)( a * 0.0027777778f );
			if (a < 0) n--;
			a -= n * 360.0f;
		}
		// cos(a) = −cos(a − 180), so the second half-turn folds onto [0, 180] with a sign flip.
		if ( a > 180 ) {
			a = a - 180;
			neg = true;
		}
		// cos(a) = −cos(180 − a), so the sign flips again. Example: 330 becomes 150 with neg set,
		// then 30 with neg cleared, giving cos 30.
		if ( a > 90 ) {
			a = 180 - a;
			neg = !neg;
		}
		// After folding, the argument lies in [0, pi/2], where the truncated series below stays
		// close to the true value.
		a *= (float) (Math.PI / 180.0f);
		
		float a2 = a * a;
		float a4 = a2 * a2;
		float a6 = a4 * a2;
		
		// Taylor series of cosine up to the a^8 term; the constants are 1/4!, 1/6! and 1/8!.
		float res = 1.0f - (a2 * 0.5f) + (a4 * 0.041666666666666666666666666666667f) - (
				a6 * 0.0013888888888888888888888888888889f) + (a6 * a2 * 0.000024801587301587301587301587301587f);
		
		if(neg)
			res = -res;
		
		return res;
	}
	
	
	/**
	 * Polynomial arctangent approximation; the argument is first reduced
	 * around tan(pi/8) and tan(3*pi/8).
	 */
	private static float atanApprox(float x)
	{
		float a = 0.0f;
		int sgn = 1;

		if ( x < 0 )
		{
			x = -x;
			sgn = -1;
		}
		// For large |x|, atan(x) = pi/2 + atan(−1/x), so the polynomial only sees a small
		// argument.
		if ( x > 2.4142135623731f ) // tan(pi*3.0/8.0);
		{
			a = (float) (Math.PI / 2.0);
			x = -1 / x;
		}
		else if (x > 0.414213562373095f ) // tan(pi/8.0);
		{
			a = (float) (Math.PI / 4.0);
			// atan(x) = pi/4 + atan((x−1)/(x+1)), which maps the middle band into roughly [−0.414,
			// 0.414].
			x = (x-1) / (x+1);
		}
		
		float x2 = x*x;
		// Odd polynomial in the reduced argument, added to the offset chosen above; the sign is
		// restored afterwards because atan is odd.
		a = (float) (a + (x + ((((0.0805374449538*x2-0.138776856032)*x2
			   +0.199777106478)*x2-0.333329491539))*x2*x));
		
		if ( sgn < 0 )
			a = -a;
		
		return a;
	}
	
	/**
	 * Approximate angle of the point (x, y) in radians.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static float atan2(float x, float y)
	{
		// Bit 1 records x < 0 and bit 0 records y < 0; together they pick the pi offset below.
		int quadrant = 0;
		if (x < 0.0) quadrant |= 0x02;
		if (y < 0.0) quadrant |= 0x01;

		// Axis cases are returned directly so that y / x never divides by zero: -pi/2 when y < 0,
		// 0 at the origin, pi/2 otherwise.
		if (x == 0.0)
			if ((quadrant & 1) != 0)
				return -(float) Math.PI / 2;
			else if (y == 0.0)
				return 0.0f;
			else return (float) Math.PI / 2;

		if (y == 0.0)
			if ((quadrant & 2) != 0)
				return (float) Math.PI;
			else return 0.0f;

		// atan(y/x) only covers the right half-plane, so points with x < 0 are shifted by +pi or
		// −pi and the result falls in (−pi, pi]. Example: x=-1, y=1 gives pi + atan(-1) = 3pi/4.
		float offset = 0;
		if (quadrant == 0x02)
			offset = (float) Math.PI;
		else if (quadrant == 0x03)
			offset = (float) -Math.PI;

		return offset + atanApprox(y / x);
	}
	
	public static float smoothstep(float edge0to1, float edge0, float edge1)
	{
		float t2 = edge0to1*edge0to1;
		float t3 = t2*edge0to1;
		// Returns edge0 + (3t² − 2t³)(edge1 − edge0), where the first argument is the blend factor
		// t; it is not clamped. Example: t=0.5 gives the midpoint.
		return edge0+(t2+t2+t2-(t3+t3))*(edge1-edge0);
	}
	
	public static float distance2D(float[] p1, float[] p2) {
		float xl = p1[0] - p2[0];
		float yl = p1[1] - p2[1];
		
		return sqrt(xl*xl + yl*yl);
	}
	
	public static float length2D(float[] v) {
		return sqrt(v[0]*v[0] + v[1]*v[1]);
	}
	
	public static float pointSegmentDistance2D(float[] point, float[] line1, float[] line2) {
		// Every array here is a private static scratch buffer, so no allocation happens per call.
		final float[] lineDir = edgeDirBuf;
		lineDir[0] = line2[0] - line1[0];
		lineDir[1] = line2[1] - line1[1];
		
		final float[] p = toPointBuf;
		p[0] = point[0] - line1[0];
		p[1] = point[1] - line1[1];
		
		// Unnormalised projection of the point onto the segment direction: it equals frac ·
		// |lineDir|², so it is compared with the squared length instead of dividing first.
		float projection = dot2D(p, lineDir);
		
		final float[] v = diffBuf;
		
		//beyond 'line1' cap
		if (projection <= 0) {		
			v[0] = point[0] - line1[0];
			v[1] = point[1] - line1[1];
			
			return magnitude2D(v);
		}
		
		// A projection at or beyond |lineDir|² means frac ≥ 1, so the nearest point is line2. A
		// zero-length segment never gets here, because its projection is 0 and it takes the line1
		// branch.
		float lineLenSq = dot2D(lineDir, lineDir);
		
		//beyond 'line2' cap
		if (lineLenSq <= projection){	
			v[0] = point[0] - line2[0];
			v[1] = point[1] - line2[1];
			
			return magnitude2D(v);
		}
		
		// Example: line1=(0,0), line2=(4,0), point=(1,3) gives projection 4 and lineLenSq 16, so
		// frac 0.25, closest point (1,0) and distance 3.
		float frac = projection / lineLenSq;
		
		final float[] closestP = closestPointBuf;
		closestP[0] = line1[0] + frac * lineDir[0];
		closestP[1] = line1[1] + frac * lineDir[1];
		
		v[0] = point[0] - closestP[0];
		v[1] = point[1] - closestP[1];
		
		return magnitude2D(v);
	}
	
	public static float dot2D(float[] a, float[] b) {
		return a[0]*b[0] + a[1]*b[1];
	}
	
	/**
	 * Output buffer of cross3D, returned to the caller as is.
	 */
	private static final float[] crossBuf = new float[3];
	
	/**
	 * Note: the returned array is a shared buffer, overwritten by each call!
	 */
	public static float[] cross3D(float[] a, float[] b) {
		crossBuf[0] = a[1]*b[2] - a[2]*b[1];
		crossBuf[1] = a[2]*b[0] - a[0]*b[2];
		crossBuf[2] = a[0]*b[1] - a[1]*b[0];
		
		return crossBuf;
	}
	
	/**
	 * @param bounceWay [-1 for CW, 1 for CCW]
	 */
	public static int nearestEdgeIndex(short[][] poly, final float[] p, int bounceWay) {
		// On a new minimum the loop stores the end vertex bIdx of the closest edge, not its start.
		// Ties keep the earlier edge because the test is strict.
		float minDist = Float.MAX_VALUE;
		
		int edgeIndex = -1;
			
		// With bounceWay 1, the closing edge from the last vertex back to vertex 0 is skipped. If
		// no distance is ever below MAX_VALUE, for example with no vertices, the result stays -1.
		int iterEnd = bounceWay == 1 ? poly.length - 1 : poly.length;
		
		for (int idx = 0; idx < iterEnd; idx++) {
			int aIdx = idx;
			int bIdx = wrapIndex(idx + 1, poly.length);
			
			float distToEdge = pointSegmentDist(p[0], p[1], poly[aIdx][0], poly[aIdx][1],
												poly[bIdx][0], poly[bIdx][1]);
				
			if (distToEdge < minDist) {				
				minDist = distToEdge;
				
				// Special case for edge 0 in bounceWay 1: if the point is not past vertex 0 along
				// edge 0→1, vertex 0 itself is returned instead of vertex 1.
				if ((idx == 0) && (bounceWay == 1) &&
					(!isOutsideEdge(poly, 0, p, 1)))
					edgeIndex = aIdx;
				else
					edgeIndex = bIdx;
			}
		}
		
		return edgeIndex;
	}
	
	/**
	 * Moves a vertex index by one step toward the point p, using side tests at that vertex and the
	 * one before it, and returns the index unchanged when neither test calls for a move.
	 */
	public static int nextPolygonIndex(short[][] poly, int edgeIndex, float[] p, int bounceWay) {
		// Mode passed to isOutsideEdge: 0 tests against the direction averaged at the vertex, and
		// 1 against the edge leaving it.
		int testEdge = 0;
		
		// Under bounceWay 1 the open chain has no edge past the last vertex, so that index is
		// returned without testing.
		if ((edgeIndex == 0) && (bounceWay == 1))
			testEdge = 1;
		else
		if ((edgeIndex == (poly.length - 1)) && (bounceWay == 1))
			return edgeIndex;
		
		//if outside, move forwards, else possibly backwards
		if (isOutsideEdge(poly, edgeIndex, p, testEdge))
			return wrapIndex(edgeIndex + 1, poly.length);
		else
		if (!isOutsideEdge(poly, wrapIndex(edgeIndex - 1, poly.length), p, testEdge))
			return wrapIndex(edgeIndex - 1, poly.length);
		
		return edgeIndex;
	}
	
	/**
	 * Get shortest distance from a point to a line segment (2D)
	 * 
	 * @param px Point's X
	 * @param py Point's Y
	 * 
	 * @param endpoint1X The coords of both endpoints
	 * @param endpoint1Y
	 * @param endpoint2X
	 * @param endpoint2Y
	 * 
	 * @return The minimum distance
	 */
	private static float pointSegmentDist(float px, float py, float endpoint1X, float endpoint1Y, float endpoint2X, float endpoint2Y) {
	    float xDelta = endpoint2X - endpoint1X;
	    float yDelta = endpoint2Y - endpoint1Y;

	    float u;
	    // A degenerate segment gets u = -1, so the distance falls back to the distance to endpoint
	    // 1.
	    if ((xDelta == 0) && (yDelta == 0))
	      u = -1;
	    else
	      u = ((px - endpoint1X) * xDelta + (py - endpoint1Y) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

	    float finalX = 0.0f;
	    float finalY = 0.0f;

	    // u is the projection parameter of the point along the segment: below 0 the nearest point
	    // is endpoint 1, above 1 it is endpoint 2, otherwise it is the foot of the perpendicular.
	    if (u < 0) {
	      finalX = px - endpoint1X;
	      finalY = py - endpoint1Y;
	    }
	    else
	    if (u > 1){
	      finalX = px - endpoint2X;
	      finalY = py - endpoint2Y;
	    }
	    else {
	      float interX = endpoint1X + u * xDelta;
	      float interY = endpoint1Y + u * yDelta;

	      finalX = px - interX;
	      finalY = py - interY;
	    }

	    // Uses Math.sqrt rather than this class's approximate sqrt, so edge distances here are
	    // exact to float precision.
	    return (float) Math.sqrt(finalX * finalX + finalY * finalY);
	}
	
	/**
	 * Receives the 16 matrix values from Transform.get, which M3G fills in row-major order; the
	 * four output arrays below are returned by the getters and rewritten on every call.
	 */
	private static final float[] transformBuffer = new float[16];
	private static final float[] translationOut = new float[3];
	private static final float[] xAxisOut = new float[3];
	private static final float[] yAxisOut = new float[3];
	private static final float[] zAxisOut = new float[3];
	
	public static float[] getTranslation(Transform transform) {
		transform.get(transformBuffer);
		
		// In row-major order, the translation is the last column: elements 3, 7 and 11.
		translationOut[0] = transformBuffer[3];
		translationOut[1] = transformBuffer[7];
		translationOut[2] = transformBuffer[11];
		
		return translationOut;
	}
	
	public static float[] getXAxis(Transform transform) {
		transform.get(transformBuffer);
		
		// The axis getters read the matrix columns 0, 1 and 2, which are the images of the local
		// X, Y and Z unit vectors.
		xAxisOut[0] = transformBuffer[0];
		xAxisOut[1] = transformBuffer[4];
		xAxisOut[2] = transformBuffer[8];
		
		return xAxisOut;
	}
	
	public static float[] getYAxis(Transform transform) {
		transform.get(transformBuffer);
		
		yAxisOut[0] = transformBuffer[1];
		yAxisOut[1] = transformBuffer[5];
		yAxisOut[2] = transformBuffer[9];
		
		return yAxisOut;
	}
	
	public static float[] getZAxis(Transform transform) {
		transform.get(transformBuffer);
		
		zAxisOut[0] = transformBuffer[2];
		zAxisOut[1] = transformBuffer[6];
		zAxisOut[2] = transformBuffer[10];
		
		return zAxisOut;
	}
	
	public static float orientation2D(float aX, float aY, float bX, float bY, float cX, float cY) {
		// 2D cross product of (b − a) and (c − a): positive when c is counterclockwise from ab,
		// zero when collinear. Example: a=(0,0), b=(1,0), c=(0,1) gives 1.
		return (bX - aX)*(cY - aY) - (cX - aX)*(bY - aY);
	}
	
	/**
	 * bounceWay picks the reference direction: -1 uses the edge ending at edgeIdx, 1 the edge
	 * starting there, and 0 the sum of both unit edge directions. Any other value returns false.
	 */
	public static boolean isOutsideEdge(short[][] poly, int edgeIdx, final float[] pt, int bounceWay) {
		final float[] edgeNormal = MathUtil.normalBuf;
				
		switch (bounceWay) {
			case -1:
				
				//normal of the previous edge
				short[] passThruEdgeV2 = poly[edgeIdx];
				short[] passThruEdgeV1 = poly[wrapIndex(edgeIdx - 1, poly.length)];
				
				// (−dy, dx) is the edge direction turned 90 degrees counterclockwise.
				edgeNormal[0] = -(passThruEdgeV2[1] - passThruEdgeV1[1]);
				edgeNormal[1] = passThruEdgeV2[0] - passThruEdgeV1[0];
				break;
				
			case 0:

				//normal of the summed unit directions of both adjacent edges
				passThruEdgeV2 = poly[wrapIndex(edgeIdx + 1, poly.length)];
				passThruEdgeV1 = poly[wrapIndex(edgeIdx - 1, poly.length)];
				
				final float[] d1 = MathUtil.edgeBuf;
				d1[0] = poly[edgeIdx][0] - passThruEdgeV1[0];
				d1[1] = poly[edgeIdx][1] - passThruEdgeV1[1];
				
				// d2 shares normalBuf with edgeNormal. This works because d2 is no longer read
				// once edgeNormal is written from d1.
				final float[] d2 = MathUtil.normalBuf;
				d2[0] = passThruEdgeV2[0] - poly[edgeIdx][0];
				d2[1] = passThruEdgeV2[1] - poly[edgeIdx][1];
				
				normalizeVec2(d1);
				normalizeVec2(d2);
				
				d1[0] += d2[0];
				d1[1] += d2[1];
				
				// If two adjacent vertices coincide, normalizeVec2 produces NaN here, and the
				// later cross < 0 test then returns false.
				edgeNormal[0] = -d1[1];
				edgeNormal[1] = d1[0];
				break;
			
			case 1:
				//normal of the next edge
				passThruEdgeV1 = poly[edgeIdx];
				passThruEdgeV2 = poly[wrapIndex(edgeIdx + 1, poly.length)];
				
				edgeNormal[0] = -(passThruEdgeV2[1] - passThruEdgeV1[1]);
				edgeNormal[1] = passThruEdgeV2[0] - passThruEdgeV1[0];
				break;
			
			default:
				return false;
		}
			
		// Reuses edgeBuf, which held d1 in mode 0, so this must come after edgeNormal has been
		// filled.
		final float[] testEdge = MathUtil.edgeBuf;
		testEdge[0] = pt[0] - poly[edgeIdx][0];
		testEdge[1] = pt[1] - poly[edgeIdx][1];
		
		//determinant
		float cross = edgeNormal[0]*testEdge[1] - edgeNormal[1]*testEdge[0];
		
		// With the normal (−dx, dy... ) written as (−dy, dx), this determinant equals −(dir ·
		// testEdge). It is therefore negative exactly when the point lies strictly ahead of the
		// vertex along the reference direction.
		if (cross < 0)
			return true;
		
		return false;
	}
	
	private static void normalizeVec2(final float[] v) {
	    float magnitude = (float) Math.sqrt(v[0]*v[0] + v[1]*v[1]);

	    // A zero vector gives an infinite factor and NaN components; no guard is applied here.
	    float invMagnitude = 1 / magnitude;

	    v[0] *= invMagnitude;
	    v[1] *= invMagnitude;
	}
	
	public static void normalize3D(final float[] v) {
        // invSqrt returns 0 for a zero length, so a zero vector stays zero instead of becoming
        // NaN.
        float invMagnitude = invSqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
    
        //normalize
        v[0] *= invMagnitude;
        v[1] *= invMagnitude;
        v[2] *= invMagnitude;
	}
	
	public static void normalize2D(final float[] v) {
        float invMagnitude = invSqrt(v[0]*v[0] + v[1]*v[1]);
    
        //normalize
        v[0] *= invMagnitude;
        v[1] *= invMagnitude;
	}
	
	private static float invSqrt(float x) {
		// Zero and negative inputs are handled first; −0.0f also compares equal to 0 and returns
		// 0.
		if (x == 0.f)
			return 0.f;

		else if (x < 0.f)
            return Float.NaN;
	    
        // The float's bit pattern, read as an integer, gives a first estimate of 1/sqrt(x) by
        // integer arithmetic on the bits.
        int i = Float.floatToIntBits(x);
        float guess = Float.intBitsToFloat(0x5f375a86 - (i >> 1));
        
        if (i == 0) return guess * 2.25f; // d=0 check
        
        // Subtracting one unit in the exponent field halves a normal float, so d is x/2, as the
        // Newton step below needs.
        float d = Float.intBitsToFloat(i - 0x00800000);

        // Each Newton–Raphson step, g·(1.5 − (x/2)·g²), roughly doubles the number of correct
        // bits; two steps are applied.
        guess = guess * (1.5f - (d * guess * guess));
        guess = guess * (1.5f - (d * guess * guess));

        return guess;
	}
	
	public static float clamp01(float x) {
		if (x < 0.f) {
			return 0.f;
		}
		else
		if (x > 1.f) {
			return 1.f;
		}
		else {
			return x;
		}
	}
	
	public static float clamp(float x, float a, float b) {
		if (x < a) {
			return a;
		}
		else
		if (x > b) {
			return b;
		}
		else {
			return x;
		}
	}
	
	public static float sinDeg(float angle)
	{
		boolean neg = false;
		
		float a = angle;
		
		if ( a < 0 || a > 360 ) {
			int n = (int)( a * 0.0027777778f );
			if (a < 0) n--;
			a -= n * 360.0f;
		}
		if ( a > 180 ) {
			a = a - 180;
			neg = true;
		}
		if ( a > 90 ) {
			a = 180 - a;
		}
		a *= (float) (Math.PI / 180.0f );
		
		float a2 = a * a;
		float a3 = a * a2;
		float a5 = a3 * a2;
		float a7 = a5 * a2;
		
		float y = a - (a3 * 0.16666667f)
		    + (a5 * 0.008333334f) -
		    (a7 * 0.0001984127f)
		    + (a7 * a2 * 2.7557319e-06f);
		
		if ( neg )
			y = -y;
		
		return y;
	}
	
	/**
	 * Fast square root, computed as x times an approximate inverse square root.
	 * 
	 * @param x
	 * @return
	 */
	public static float sqrt(float x)
	{
		if (x == 0.f)
			return 0.f;

		else if (x < 0.f)
            return Float.NaN;
	    
        int i = Float.floatToIntBits(x);
        float guess = Float.intBitsToFloat(0x5f375a86 - (i >> 1));
        
        if (i == 0) return guess * 2.25f; // d=0 check
        
        float d = Float.intBitsToFloat(i - 0x00800000);

        guess = guess * (1.5f - (d * guess * guess));
        guess = guess * (1.5f - (d * guess * guess));

        // x · (1/sqrt(x)) = sqrt(x), so the same estimate serves both functions.
        return guess * x;
	}
	
	public static float magnitude2D(float[] v) {
		return sqrt(v[0]*v[0] + v[1]*v[1]);
	}
	
	/**
	 * Wraps both angles into (−180, 180] and returns a1 − a2 wrapped into the same range. Example:
	 * 170 and -170 give -20, 10 and 30 give -20, and -170 and 170 give 20.
	 */
	public static float shortestAngleDiff(float a1, float a2) {
	    while (a1 > 180.0f) a1 -= 360.0f;
	    while (a1 <= -180.0f) a1 += 360.0f;
	    while (a2 > 180.0f) a2 -= 360.0f;
	    while (a2 <= -180.0f) a2 += 360.0f;

	    // The first three branches handle a2 < a1 across the wrap, a2 > a1 within a half-turn, and
	    // a2 > a1 across the wrap.
	    if ((a2 < a1) && (a2 + 180 < a1))
	        return -(180 + a2 + (180 - a1));
	    else if ((a2 > a1) && (a1 + 180 > a2))
	        return a1 - a2;
	    else if ((a2 > a1) && (a2 - 180 > a1))
	        return 180 - a2 + (180 + a1);

	    // The remaining cases are a2 ≤ a1 within a half-turn, where |a2 − a1| equals a1 − a2, and
	    // an exact 180 difference, which returns +180 in either order.
	    return Math.abs(a2 - a1);
	}
	
	
	/** A 4x4 matrix scratch buffer */
	public static final float[] matrixBuffer = new float[16];
	
	/** 
	 * NOTE: These are scratch arrays and are modified often
	 * 
	 * Mutable for 2Ds
	 */
	public static final float tmp2b[] = new float[2];
	/**
	 * Public scratch arrays shared by any caller; nothing in this class writes them.
	 */
	public static final float tmp2c[] = new float[2];
	public static final float tmp2d[] = new float[2];
	public static final float tmp2e[] = new float[2];
	
	/** Mutable for 3Ds */
	public static final float tmp3f[] = new float[3];
	public static final float tmp3g[] = new float[3];
	public static final float tmp3h[] = new float[3];
	
	/** Mutable for 4Ds */
	public static final float tmp4i[] = new float[4];
	
	/**
	 * Public shared Transform, so its contents at any time are whatever its last user left.
	 */
	public static final Transform scratchTransform = new Transform();
	
	//scratch buffers
	private static final float[] normalBuf = new float[2];
	/**
	 * Private scratch arrays used by isOutsideEdge and pointSegmentDistance2D respectively.
	 */
	private static final float[] edgeBuf = new float[2];
	
	private static final float[] closestPointBuf = new float[2];
	private static final float[] edgeDirBuf = new float[2];
	private static final float[] toPointBuf = new float[2];
	private static final float[] diffBuf = new float[2];
	
	/**
	 * Single shared generator behind randomInt, randomBoolean and nextRandomFloat.
	 */
	private static Random random = new Random();

	/**
	 * Sorts in place in ascending compareTo order; null or arrays of length 0 or 1 are left
	 * unchanged. The order of equal items is not kept.
	 */
	public static void sort(Orderable[] items) {
		if (items == null) return;
		
		if (items.length > 1) {
			// Two elements are swapped directly instead of going through the recursion.
			if (items.length == 2) {
		    	if (items[0].compareTo(items[1]) > 0) {
		    		Orderable temp = items[0];
					
		    		items[0] = items[1];
					items[1] = temp;
				}
			}
			else
				quickSort(items, 0, items.length - 1);
		}
	}

	private static int partition(Orderable items[], int p, int r) {
		// Lomuto partition: the last element is the pivot, and i marks the end of the block of
		// items that compare below it.
		Orderable x = items[r];

		int i = p - 1;

		for (int j = p; j < r; j++) {
			// Only items strictly smaller than the pivot move left, so items equal to the pivot
			// stay on the right side.
			if (x.compareTo(items[j]) > 0) {
				i++;

				Orderable temp = items[i];
				items[i] = items[j];
				items[j] = temp;
			}
		}
		
		//move the pivot into its final place
		items[r] = items[i+1];
		// The pivot lands at i+1, between the smaller and the not-smaller items, and never moves
		// again.
		items[i+1] = x;
		
		return i + 1;
	}

	private static void quickSort(Orderable items[], int p, int r) {
		// Ranges of one or zero items end the recursion.
		if (p < r) {
			int q = partition(items, p, r);
			quickSort(items, p, q - 1);
			quickSort(items, q + 1, r);
		}
	}
	
	/**
	 * A single add or subtract only covers x in [−size, 2·size). Examples: (-1, 5) gives 4 and (5,
	 * 5) gives 0.
	 */
	public static int wrapIndex(int x, int size) {
		if (x < 0) {
			return x + size;
		}
		else
		if (x < size) {
			return x;
		}
		
		return x - size;
	}
	
	/**
	 * Twice the signed area of the triangle (x0,y0), (x1,y1), (x2,y2).
	 */
	private static float signedArea2(float x0, float y0, float x1, float y1, float x2, float y2) {
        // Cross product of (p0 − p2) and (p1 − p2): positive when the three points turn
        // counterclockwise.
        return (x0-x2)*(y1-y2) - (x1-x2)*(y0-y2);
	}
	
	/**
	 * Written only by segmentsIntersect when it returns true with findInt set: the parameter along
	 * P0P1 and the crossing point.
	 */
	public static float lastHitParam;
	public static final float[] hitPoint = new float[2];
	
	/**
	 * Segments P0P1 and Q0Q1
	 * @param findInt Find the intersection point
	 */
	public static boolean segmentsIntersect(float p0x, float p0y, float p1x, float p1y, float q0x, float q0y, float q1x, float q1y,  boolean findInt) {
        // Signs of Q1 and Q0 relative to line P0P1; both must be nonzero and opposite, so a
        // touching or collinear case counts as no intersection.
        float area0 = signedArea2(p0x, p0y, p1x, p1y, q1x, q1y),
              area1 = signedArea2(p0x, p0y, p1x, p1y, q0x, q0y);

        if( area0 == 0.0f || area1 == 0.0f || area0*area1 >= 0.0f)
            return false;
        else
        {
            // area3 is the signed area of (Q0, Q1, P1), taken from the three areas already
            // computed instead of a fourth call. Example: P=(0,0)-(2,0) and Q=(1,-1)-(1,1) give
            // area0=2, area1=-2, area2=2 and area3=-2.
            float area2 = signedArea2(q0x, q0y, q1x, q1y, p0x, p0y),
                  area3 = area2 + area1 - area0; 

            if(area2 == 0.0f || area3 == 0.0f || area2*area3 >= 0.0f) {
                return false;
            }
            else {
            	// The parameter is area2 / (area2 − area3); in the example above it is 2/4 = 0.5,
            	// so hitPoint is (1, 0).
            	if (findInt) {
	                //parameter of the intersection along P0P1
	            	lastHitParam = area2 / (area2 - area3);
	
	                hitPoint[0] = p0x + lastHitParam*(p1x - p0x);
	                hitPoint[1] = p0y + lastHitParam*(p1y - p0y);
            	}

                return true;
            }
        }
	}
}
