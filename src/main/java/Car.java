/*
 * Models one vehicle whose pose lives in an M3G scene node, with movement and collision worked out
 * in the x/y plane. Facing axes and the corner outline are read from the node's composite
 * transform through the shared MathUtil.scratchTransform, so each query overwrites the last one.
 * The collision world calls updateCorners and getPosition to find contacts, then calls
 * applyCollision to push the car out, blend velocities and change angle and speed. refresh copies
 * angle onto the node each frame and then, for track-following subclasses, adds an edge tilt or a
 * ride height. Several getters return per-car buffers that the next call overwrites.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class Car {
	/**
	 * Displacement of the current step. applyCollision subtracts it to step back, and findContact
	 * doubles the difference of two cars' offsets to get the sweep look-ahead.
	 */
	public float[] offset;
	/**
	 * Planar vector that applyCollision adds half the velocity difference to. It is separate from
	 * getVelocity, which is derived from speed and heading.
	 */
	public float[] velocity;
	public short[][] shapeA;
	public short[][] shapeB;
	public float[] direction;
	/**
	 * Filled by getPosition from the node's translation. CollisionWorld reads this cached copy
	 * directly.
	 */
	public final float[] position;
	private final float[] velocityBuffer;
	private final float[] translationBuffer;
	/**
	 * Reused outline returned by updateCorners, in the order front-right, front-left, rear-left,
	 * rear-right.
	 */
	private float[][] corners;
	/**
	 * Heading in degrees about the z axis, pushed to the node by refresh.
	 */
	public float angle;
	public short[][] frames;
	/**
	 * Set to 1.5 by applyCollision for every type except TYPE_PLAYER.
	 */
	public float recoil;
	public short[][] frameIndices;
	public Group node;
	/**
	 * Type codes, assigned in the static block. updateCorners gives player and rival the smaller
	 * box and every other type the larger one.
	 */
	public static int TYPE_PLAYER;
	public static int TYPE_RIVAL;
	public static int TYPE_TRAFFIC;
	public static int TYPE_BARRIER;
	public static int TYPE_OBSTACLE;
	public int type;
	public float steer;
	public float speed;
	public TrackData trackData;

	static {
		TYPE_PLAYER = 1;
		TYPE_RIVAL = 2;
		TYPE_TRAFFIC = 3;
		TYPE_BARRIER = 4;
		TYPE_OBSTACLE = 5;
	}

	public Car() {
		offset = new float[]{0.0F, 0.0F};
		velocity = new float[]{0.0F, 0.0F};
		direction = new float[]{0.0F, 0.0F};
		position = new float[3];
		velocityBuffer = new float[2];
		translationBuffer = new float[3];
		corners = new float[][]{{0.0F, 0.0F}, {0.0F, 0.0F}, {0.0F, 0.0F}, {0.0F, 0.0F}};
		angle = 0.0F;
		recoil = 0.0F;
		type = TYPE_PLAYER;
		steer = 0.0F;
		speed = 0.0F;
	}

	/**
	 * edge uses the codes findContact produces: 0 to 3 are this car's corners (front-right,
	 * front-left, rear-left, rear-right) and 4 to 7 are its sides (right, front, left, rear).
	 * normal points away from other and moves this car by its full length.
	 */
	public final void applyCollision(int edge, Car other, float[] normal) {
		if (type == TYPE_PLAYER) {
			Feedback.onCrash(true);
		}

		float[] pos = getPosition();
		float[] ownVelocity;
		float[] otherVelocity;
		float dx;
		float dy;
		// Undo this step's offset and push the car out along the contact normal
		pos[0] -= offset[0];
		pos[1] -= offset[1];
		pos[0] += normal[0];
		pos[1] += normal[1];
		this.setPositionXY(pos[0], pos[1]);

		ownVelocity = this.getVelocity();
		otherVelocity = other.getVelocity();
		// Half the velocity difference is re-expressed on this car's own axes and added to
		// velocity. For example, own (0,10), other (0,0), right (1,0) and forward (0,1) give
		// alongRight 0 and alongForward -5, so velocity[1] drops by 5.
		dx = (otherVelocity[0] - ownVelocity[0]) * 0.5F;
		dy = (otherVelocity[1] - ownVelocity[1]) * 0.5F;
		float[] rightAxis = this.getRight();
		float[] forwardAxis = this.getForward();
		float alongRight = dx * rightAxis[0] + dy * rightAxis[1];
		float alongForward = dx * forwardAxis[0] + dy * forwardAxis[1];
		this.velocity[0] += (alongRight * rightAxis[0]);
		this.velocity[1] += (alongRight * rightAxis[1]);
		this.velocity[0] += (alongForward * forwardAxis[0]);
		this.velocity[1] += (alongForward * forwardAxis[1]);
		// Front corners and the front side cost 30% of speed, and rear corners and the rear side
		// take the mean of both speeds. Right-hand hits turn the car by +10 degrees and left-hand
		// hits by -10. The -1 code from an empty contact changes nothing.
		switch (edge) {
		case 0:
			angle += 10.0F;
			speed *= 0.7F;
			break;
		case 1:
			angle -= 10.0F;
			speed *= 0.7F;
			break;
		case 2:
			speed = (speed + other.speed) / 2.0F;
			angle += 10.0F;
			break;
		case 3:
			speed = (speed + other.speed) / 2.0F;
			angle -= 10.0F;
			break;
		case 4:
			angle += 10.0F;
			break;
		case 5:
			speed *= 0.7F;
			break;
		case 6:
			angle -= 10.0F;
			break;
		case 7:
			speed = (speed + other.speed) / 2.0F;
			break;
		default:
			break;
		}
		// An auto-driving Car2 that hits a barrier keeps a quarter of its speed, applied after the
		// edge rule.
		if (other.type == TYPE_BARRIER && this instanceof Car2 && ((Car2) this).autoDrive) {
			speed /= 4;
		}
		if (type == TYPE_PLAYER) {
			return;
		}
		recoil = 1.5F;

	}

	public final float[] getForward() {
		((Transformable) this.node).getCompositeTransform(MathUtil.scratchTransform);

		return MathUtil.getYAxis(MathUtil.scratchTransform);
	}

	/**
	 * Writes the outward direction of side 4 to 7 into dir. Corner codes and any other value leave
	 * it zero.
	 */
	public final void getDirectionVector(int edge, float[] dir) {
		dir[1] = 0.0F;
		dir[0] = 0.0F;
		Transform transform = MathUtil.scratchTransform;
		((Transformable) this.node).getCompositeTransform(transform);
		float[] right;
		float[] forward;

		right = MathUtil.getXAxis(transform);
		forward = MathUtil.getYAxis(transform);
		switch (edge) {
		case 4:
			dir[0] = right[0];
			dir[1] = right[1];
			break;
		case 5:
			dir[0] = forward[0];
			dir[1] = forward[1];
			break;
		case 6:
			dir[0] = -right[0];
			dir[1] = -right[1];
			break;
		case 7:
			dir[0] = -forward[0];
			dir[1] = -forward[1];
			break;
		default:
			break;
		}

	}

	public final float[] getRight() {
		((Transformable) this.node).getCompositeTransform(MathUtil.scratchTransform);

		return MathUtil.getXAxis(MathUtil.scratchTransform);
	}

	/**
	 * Rebuilds and returns this car's shared corners array, so the result is overwritten by the
	 * next call on the same car. Half sizes are 44.8 by 125.6 for player and rival and 91.2 by
	 * 206.4 otherwise. For example, an unrotated player at the origin has corner 0 at (44.8,
	 * 125.6) and corner 2 at (-44.8, -125.6).
	 */
	public final float[][] updateCorners() {
		Transform transform = MathUtil.scratchTransform;
		((Transformable) this.node).getCompositeTransform(transform);

		float halfWidth;
		float halfLength;

		float[] right = MathUtil.getXAxis(transform);
		float[] forward = MathUtil.getYAxis(transform);
		float[] pos = MathUtil.getTranslation(transform);

		if (type == TYPE_PLAYER || type == TYPE_RIVAL) {
			halfWidth = 44.8F;
			halfLength = 125.6F;
		} else {
			halfWidth = 91.2F;
			halfLength = 206.4F;
		}

		// Scale up right vector to half-width
		right[0] = right[0] * halfWidth;
		right[1] = right[1] * halfWidth;

		forward[0] = forward[0] * halfLength;
		forward[1] = forward[1] * halfLength;

		// Now build the four corners of the car
		corners[0][0] = pos[0] + right[0] + forward[0];
		corners[0][1] = pos[1] + right[1] + forward[1];

		corners[1][0] = pos[0] - right[0] + forward[0];
		corners[1][1] = pos[1] - right[1] + forward[1];

		corners[2][0] = pos[0] - right[0] - forward[0];
		corners[2][1] = pos[1] - right[1] - forward[1];

		corners[3][0] = pos[0] + right[0] - forward[0];
		corners[3][1] = pos[1] + right[1] - forward[1];

		return corners;
	}

	/**
	 * Returns speed along the current forward axis in a per-car buffer that the next call
	 * overwrites.
	 */
	public final float[] getVelocity() {
		float[] forward = getForward();
		velocityBuffer[0] = (forward[0] * speed);
		velocityBuffer[1] = (forward[1] * speed);
		return velocityBuffer;
	}

	/**
	 * Sets the node orientation directly without changing the angle field, so the next refresh
	 * reapplies angle.
	 */
	public final void setAngle(float angle) {
		((Transformable) this.node).setOrientation(angle, 0.0F, 0.0F, 1.0F);
	}

	public final void setTrackData(TrackData trackData) {
		this.trackData = trackData;
		this.frameIndices = trackData.frameIndices;
		this.frames = trackData.frames;
		this.shapeA = trackData.shapeA;
		this.shapeB = trackData.shapeB;
	}

	/**
	 * Only acts on Orderable cars and uses a 5-unit band around halfWidth. With halfWidth 100,
	 * lateral in (95,105) tilts -4 degrees about the node's y axis and lateral in (-105,-95) tilts
	 * +4. Otherwise, unless locked, lateral at or beyond ±105 sets z to 3.925, and anything nearer
	 * the centre sets z to 3.125.
	 */
	public final void updateEdgePose() {
		if (this instanceof Orderable) {
			float wheelTol = 5.0F;
			float lateral = ((Orderable) this).lateral;
			float halfWidth = this.trackData.halfWidth;
			float lowerBound = halfWidth + -wheelTol;
			float upperBound = halfWidth + wheelTol;
			if (lateral > lowerBound && lateral < upperBound) {
				((Transformable) this.node).postRotate(-4.0F, 0.0F, 1.0F, 0.0F);
			} else if (lateral < -lowerBound && lateral > -upperBound) {
				((Transformable) this.node).postRotate(4.0F, 0.0F, 1.0F, 0.0F);
			} else if (!((Orderable) this).locked) {
				if (lateral >= upperBound || lateral <= -upperBound) {
					((Transformable) this.node).getTranslation(MathUtil.tmp3f);
					((Transformable) this.node).setTranslation(MathUtil.tmp3f[0], MathUtil.tmp3f[1],
							3.925F);
				} else {
					((Transformable) this.node).getTranslation(MathUtil.tmp3f);
					((Transformable) this.node).setTranslation(MathUtil.tmp3f[0], MathUtil.tmp3f[1],
							3.125F);
				}
			}
		}
	}

	/**
	 * Reapplies angle with setOrientation before updateEdgePose, so its postRotate tilt starts
	 * from a fresh orientation each call instead of accumulating. A missing node is skipped, and
	 * any exception is swallowed.
	 */
	public final void refresh() {
		try {
			if (this.node == null) {
				return;
			}
			((Transformable) this.node).setOrientation(angle, 0.0F, 0.0F, 1.0F);
			if (this.trackData != null) {
				updateEdgePose();
			}

		} catch (Exception e) {
			// errors while updating the node are ignored
		}
	}

	/**
	 * Copies the node's translation into the shared position field and returns that same array.
	 */
	public final float[] getPosition() {
		((Transformable) this.node).getTranslation(position);
		return position;
	}

	/**
	 * Moves the car in x and y while keeping the node's current z.
	 */
	public final void setPositionXY(float x, float y) {
		Transformable g = (Transformable) this.node;
		g.getTranslation(translationBuffer);
		g.setTranslation(x, y, translationBuffer[2]);
	}

	public final void setPosition(float x, float y, float z) {
		((Transformable) this.node).setTranslation(x, y, z);
	}

}
