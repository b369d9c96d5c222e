/**
 * Keeps a fixed-size table of cars and resolves their pairwise collisions as oriented rectangles.
 * resolveCollisions first caches every car's position, then calls findContact for each nearby
 * pair. findContact tests for overlapping outlines first and otherwise sweeps corners along the
 * relative look-ahead to find the earliest hit. A contact with fraction below 1 is applied to both
 * cars with opposite normals. The table is static, so findNearby works without an instance and
 * every constructor call replaces the table.
 */
public final class CollisionWorld {
	/**
	 * One past the highest slot filled and not removed from the end. Loops stop here and skip null
	 * slots.
	 */
	private int activeCount;
	public static Car[] objects;
	private boolean[][] pairChecked;
	private Contact contact;

	public CollisionWorld(int maxObjects) {
		contact = new Contact();
		objects = new Car[maxObjects];

		for (int i = 0; i < maxObjects; i++) {
			objects[i] = null;
		}

		activeCount = 0;
		pairChecked = new boolean[maxObjects][];
		for (int i = 0; i < maxObjects; i++) {
			pairChecked[i] = new boolean[maxObjects];
		}
	}

	/**
	 * Fills the lowest free slot and returns its index, or -1 when the table is full. For example,
	 * with slots 0 and 2 taken and activeCount 3, a new car goes to slot 1 and activeCount stays
	 * 3.
	 */
	public final int add(Car car) {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				// make sure activeCount covers the index we just used
				objects[i] = car;
				if (i + 1 > activeCount) {
					activeCount = i + 1;
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the single reused Contact, which the next call overwrites. fraction stays 1 when
	 * nothing is found. The normal always points from B toward A, so it pushes A out.
	 */
	private Contact findContact(Car carA, Car carB) {
		Contact resultTmp = contact;
		resultTmp.reset();

		float[][] cornersA = carA.updateCorners();
		float[][] cornersB = carB.updateCorners();

		boolean hit;
		int aIndex;
		int bIndex;
		float aX;
		float aY;
		float bX;
		float bY;

		// Standard polygon intersection test
		aIndex = 0;
		int nextA;
		// Each edge runs from the previous corner to the current one (3 to 0, 0 to 1, and so on).
		// Edge index i+4 therefore matches the side codes in Car.applyCollision: 4 right, 5 front,
		// 6 left, 7 rear.
		for (nextA = 3; aIndex < 4; nextA = aIndex++) {
			aX = cornersA[nextA][0];
			aY = cornersA[nextA][1];
			bX = cornersA[aIndex][0];
			bY = cornersA[aIndex][1];
			bIndex = 0;

			for (int nextB = 3; bIndex < 4; nextB = bIndex++) {
				hit = MathUtil.segmentsIntersect(aX, aY, bX, bY, cornersB[nextB][0], cornersB[nextB][1],
						cornersB[bIndex][0], cornersB[bIndex][1], false);
				if (hit) {
					// When the outlines already overlap, fraction 0.5 marks a hit. With no sweep
					// point, the normal is the normalized centre-to-centre vector from B to A.
					resultTmp.fraction = 0.5f;
					resultTmp.edgeA = aIndex + 4;
					resultTmp.edgeB = bIndex + 4;

					float[] posA = carA.getPosition();
					float[] posB = carB.getPosition();
					resultTmp.point[0] = (posA[0] + posB[0]) * 0.5f;
					resultTmp.point[1] = (posA[1] + posB[1]) * 0.5f;

					resultTmp.normal[0] = posA[0] - posB[0];
					resultTmp.normal[1] = posA[1] - posB[1];
					MathUtil.normalize2D(resultTmp.normal);

					return resultTmp;
				}
			}
		}

		// Collision sweep: treat car A as a line to find where it *will*
		// hit car B
		// Calculate movement vector: "Look ahead"
		float velX = (carA.offset[0] - carB.offset[0]) * 2.f;
		float velY = (carA.offset[1] - carB.offset[1]) * 2.f;

		int aCornerIdx = 0;
		int endIdx;
		while (aCornerIdx < 4) {
			// Extend corner point A in the direction it's going
			aX = cornersA[aCornerIdx][0];
			aY = cornersA[aCornerIdx][1];
			bX = aX + velX;
			bY = aY + velY;

			endIdx = 3;
			for (bIndex = 0; bIndex < 4; bIndex++) {
				hit = MathUtil.segmentsIntersect(aX, aY, bX, bY, cornersB[endIdx][0], cornersB[endIdx][1],
						cornersB[bIndex][0], cornersB[bIndex][1], true);
				// Keeps only the earliest hit along the sweep. A's code is the corner index 0 to
				// 3, B's is the side 4 to 7, and the normal is B's outward side direction.
				if (hit && MathUtil.lastHitParam < resultTmp.fraction) {
					resultTmp.fraction = MathUtil.lastHitParam;
					resultTmp.edgeA = aCornerIdx + 0;
					resultTmp.edgeB = bIndex + 4;

					resultTmp.point[0] = MathUtil.hitPoint[0];
					resultTmp.point[1] = MathUtil.hitPoint[1];

					carB.getDirectionVector(resultTmp.edgeB, resultTmp.normal);
				}
				endIdx = bIndex;
			}

			aCornerIdx++;
		}

		aCornerIdx = 0;
		// Same sweep with roles swapped: B's corners move against A's sides. A's outward side
		// direction is then negated so the normal still points from B toward A.
		while (aCornerIdx < 4) {
			// Extend corner point of B against the relative movement
			aX = cornersB[aCornerIdx][0];
			aY = cornersB[aCornerIdx][1];
			bX = aX - velX;
			bY = aY - velY;

			endIdx = 3;
			for (bIndex = 0; bIndex < 4; bIndex++) {
				hit = MathUtil.segmentsIntersect(aX, aY, bX, bY, cornersA[endIdx][0], cornersA[endIdx][1],
						cornersA[bIndex][0], cornersA[bIndex][1], true);
				if (hit && MathUtil.lastHitParam < resultTmp.fraction) {
					resultTmp.fraction = MathUtil.lastHitParam;
					resultTmp.edgeA = bIndex + 4;
					resultTmp.edgeB = aCornerIdx + 0;

					resultTmp.point[0] = MathUtil.hitPoint[0];
					resultTmp.point[1] = MathUtil.hitPoint[1];

					carA.getDirectionVector(resultTmp.edgeA, resultTmp.normal);

					// Flip normal
					resultTmp.normal[0] = -resultTmp.normal[0];
					resultTmp.normal[1] = -resultTmp.normal[1];
				}
				endIdx = bIndex;
			}

			aCornerIdx++;
		}

		return resultTmp;
	}

	/**
	 * Tests each pair once and applies any contact to both cars: A gets the normal as found, and B
	 * gets the negated one.
	 */
	public final void resolveCollisions() {
		// Refresh each object's cached position
		for (int i = 0; i < activeCount; i++) {
			if (objects[i] != null) {
				objects[i].getPosition();
			}
		}

		// For each pair of nearby objects, check for contact
		for (int i = 0; i < activeCount; i++) {
			Car a = objects[i];
			if (a != null) {
				float[] posA = a.position;
				float ax = posA[0];
				float ay = posA[1];
				float az = posA[2];

				// Skips A when no other car lies within a 27-unit square around it. The pair test
				// below then uses a 27-unit 3D distance (729 = 27 squared) to each later car.
				Car nearby = findNearbyFast(objects[i], posA, 27f);
				if (nearby != null) {
					// Only test pairs where j > i to avoid checking each pair
					// twice
					for (int j = i + 1; j < activeCount; j++) {
						Car b = objects[j];
						if (b != null) {
							float[] posB = b.position;
							float dx = ax - posB[0];
							float dy = ay - posB[1];
							float dz = az - posB[2];
							float distSq = dx * dx + dy * dy + dz * dz;

							if (distSq < 729f) {
								Contact contact = findContact(a, b);

								// Resolve the contact (if any)
								if (contact.fraction < 1f) {
									a.applyCollision(contact.edgeA, b, contact.normal);
									// Negated in place on the shared Contact so B is pushed the
									// other way, away from A.
									contact.normal[0] = -contact.normal[0];
									contact.normal[1] = -contact.normal[1];
									b.applyCollision(contact.edgeB, a, contact.normal);

								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first other car, in slot order, whose x and y lie strictly inside a square of
	 * half-side range around aPos, or null. It reads each checked node's translation, which also
	 * refreshes that car's position field.
	 */
	public static Car findNearby(Car self, float[] aPos, float range) {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && objects[i] != self) {
				float[] bPos = objects[i].getPosition();

				if (bPos[0] < aPos[0] + range && bPos[0] > aPos[0] - range && bPos[1] < aPos[1] + range
						&& bPos[1] > aPos[1] - range) {
					return objects[i];
				}
			}
		}
		return null;
	}

	/**
	 * Same test using the cached position fields, which resolveCollisions refreshes before calling
	 * it.
	 */
	private static Car findNearbyFast(Car self, float[] aPos, float range) {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && objects[i] != self) {
				float[] bPos = objects[i].position;

				if (bPos[0] < aPos[0] + range && bPos[0] > aPos[0] - range && bPos[1] < aPos[1] + range
						&& bPos[1] > aPos[1] - range) {
					return objects[i];
				}
			}
		}
		return null;
	}


	/**
	 * Clears and drops the shared table. No other method may be used until a new CollisionWorld is
	 * built.
	 */
	public final void dispose() {
		for (int i = 0; i < objects.length; i++) {
			objects[i] = null;
		}
		objects = null;
		for (int i = 0; i < pairChecked.length; i++) {
			pairChecked[i] = null;
		}
		pairChecked = null;
	}

	/**
	 * Frees a slot. activeCount shrinks only when the last counted slot is removed, so gaps below
	 * it stay and are skipped as null.
	 */
	public final void remove(int index) {
		objects[index] = null;
		if (activeCount == index + 1) {
			activeCount--;
		}
	}

	/**
	 * Result of findContact: a fraction below 1 means a hit, the edge codes feed
	 * Car.applyCollision, and the normal points from B toward A.
	 */
	static class Contact {
		public int edgeA;
		public int edgeB;
		public final float[] normal;
		public final float[] point;
		public float fraction;

		Contact() {

			normal = new float[2];
			point = new float[2];
		}

		/**
		 * A fraction of 1 is the no-contact value that resolveCollisions ignores. Edge codes of -1
		 * fall to the default case of applyCollision.
		 */
		public final void reset() {
			fraction = 1f;
			edgeA = -1;
			edgeB = -1;
			this.point[1] = 0;
			this.point[0] = 0;
			this.normal[1] = 0;
			this.normal[0] = 0;
		}
	}

}
