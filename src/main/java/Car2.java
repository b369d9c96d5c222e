/**
 * AI-driven car, set up as a rival, that follows a path of goal points. updateScale compares this
 * car's position with another Orderable and sets scale, which stretches both its top speed and its
 * deceleration base: trailing by more than 200 raises scale, leading by more than 200 lowers it.
 * updateSpeed first calls updateSteering, which picks the next goal, follows the player under
 * autoDrive, steers around cars ahead and turns the car. It then uses that fresh steerAngle to
 * accelerate, decelerate or brake within the scaled limits.
 */
public final class Car2 extends Orderable {

	/**
	 * Indexed by Constants.getDifficulty() in updateSpeed; a larger factor gives gentler
	 * deceleration through the (1.5 - factor) term.
	 */
	private static final float[] difficultyFactors = new float[] { 0.3F, 0.5F, 0.7F };
	private float offsetX;
	private float offsetY;
	private float scale = 1.0F;

	private float throttle = 0.0F;
	private float steerAngle;
	public boolean autoDrive = false;

	// constructor

	public Car2() {
		reset();
		this.type = Car.TYPE_RIVAL;
		// Start delay; while it is positive and assist is off, updateSteering returns before
		// computing a turn.
		this.delay = MathUtil.randomInt(1, 2);
	}

	// public methods

	public final float getScaledValue(int preset) {
		return scale * baseValues[preset];
	}

	public final float getScaledSpeed() {
		return scale * maxSpeed;
	}

	public final void reset() {
		super.reset();
		offsetX = 0;
		offsetY = 0;
		throttle = 1.0F;
		autoDrive = false;
	}

	private void updateMode() {
		this.setActive(this.activeFlag != 0);
	}

	public final void updateScale(float delta, Orderable other) {
		this.throttle -= delta;
		throttle = 1.0f;
		float gap = this.position - other.position;
		float absDiff = Math.abs(gap);
		// Example: gap -300 gives diffClamped 100 and blend 0.4, so a car 300 behind gets scale
		// 1.4; gap 450 gives blend 1 and scale 0, which is raised to the 0.5 floor. Within ±200
		// neither branch runs and scale stays 1.
		float diffClamped = Math.abs(absDiff) - 200.0F;

		float blend = 0.004F * diffClamped;
		blend = MathUtil.clamp01(blend);
		scale = 1.0f;
		// With assist on, scale stays at 1.
		if (Constants.isAssistEnabled() == false) {
			if (gap < -200.0f) {
				scale = 1.0f + blend;
			} else if (gap > 200.0f) {
				scale = 1.0F - blend;
			}

			if (scale < 0.5F) {
				scale = 0.5F;
			}
		}
		Float.isNaN(scale);
	}

	public final void updateSpeed(float delta) {
		float acceleration = this.getAcceleration();

		// Steering runs first so the checks below use this frame's steerAngle.
		updateSteering(delta);

		if (this.braking) {
			speed -= 60 * delta;

			if (speed < 0) {
				speed = 0;
			}
		} else {
			if (speed < 0) {
				speed = 0;
			}

			// Accelerate only when nearly straight, slow or recoiling, and still below the scaled
			// cap; otherwise shed speed.
			if ((Math.abs(steerAngle) < 5.0f || speed < 30.0f || recoil > 0.0f)
					&& speed < getScaledSpeed()) {

				speed += acceleration * delta;
			} else {

				float factor = difficultyFactors[Constants.getDifficulty()] * Constants.difficultyScale;
				// Example: factor 0.3 with difficultyScale 1 removes getScaledValue(1) * 1.2 per
				// unit of delta.
				float decel = getScaledValue(1)
						* (1.5F - factor) * delta;

				speed -= decel;
			}
			if (speed > getScaledSpeed()) {

				speed = getScaledSpeed();
			}

			// Speed is kept just above minSpeed.
			if (speed <= minSpeed) {

				speed = minSpeed + 0.01f;
			}
			Float.isNaN(speed);
			if (!(this.type == Car.TYPE_TRAFFIC)) {
				updateMode();
			}
		}
	}

	// private methods

	private void updateSteering(float delta) {
		float[] pos = getPosition();

		// update current goal position from path.
		index = MathUtil.nextPolygonIndex(frameIndices, index, pos,
				trackData.bounceWay);

		short[] goal = frameIndices[index];
		offsetX = goal[0] - pos[0];
		offsetY = goal[1] - pos[1];

		// when auto-driving, follow the player while close to it.
		if (autoDrive) {
			Constants.player.advanceIndex();

			// Once this car is more than 5 position units ahead of the player, the race is marked
			// finished.
			if (this.position > Constants.player.position + 5.0f) {
				Constants.finished = true;
			} else {
				float[] playerPos = Constants.player.getPosition();
				float difference = MathUtil.distance2D(playerPos, pos);

				// Only between 30 and 75 units away does it aim at the player; otherwise the path
				// goal stays.
				if (difference < 75.0f && difference > 30.0f) {
					// head toward the player.
					offsetX = playerPos[0] - pos[0];
					offsetY = playerPos[1] - pos[1];
				}
			}
		}

		// count down the steering recovery timer.
		recoil = recoil - delta;

		// wait out the start delay unless assist is enabled.
		if (Constants.isAssistEnabled() == false) {
			if (delay > 0.0f)
				return;
		}

		// calculate steering angle.
		float[] forward = getForward();
		// tmp4i is a shared scratch array; normalize2D below changes it in place after the angle
		// has been taken.
		float[] toGoal = MathUtil.tmp4i;
		toGoal[0] = offsetX;
		toGoal[1] = offsetY;
		toGoal[2] = 0.0f;
		steerAngle = MathUtil.angleBetween(forward, toGoal);

		Car collision = null;

		if (autoDrive == false && type == Car.TYPE_RIVAL) {
			MathUtil.normalize2D(toGoal);
			// Probes a point 23 units ahead toward the goal for another car within 19 units.
			MathUtil.tmp2b[0] = pos[0] + toGoal[0] * 23;
			MathUtil.tmp2b[1] = pos[1] + toGoal[1] * 23;
			float maxRange = 19.0F;

			collision = CollisionWorld.findNearby(this, MathUtil.tmp2b, maxRange);
		}

		// turn toward the goal, or away from a car ahead.
		if (Math.abs(steerAngle) > 5.0f || (Math.abs(steerAngle) > 1.0f && recoil <= 0.0f)
				|| (collision != null)) {

			// steer away from collision.
			if (collision != null) {
				// faster racing cars are not avoided.
				boolean avoid = true;
				if (collision.speed > speed && (collision.type == Car.TYPE_RIVAL || collision.type == Car.TYPE_PLAYER)) {
					avoid = false;
				}

				if (avoid) {
					float difference = MathUtil.distance2D(collision.getPosition(),
							pos);
					// Closer cars push harder. Example: with delta 0.1, a car 1 unit away gives
					// 1.0 and steers, while one 10 units away gives 0.1, below the 0.5 minimum.
					float steerAmount = MathUtil.clamp(10.0f / difference, 0.0f, 40.0f) * delta;

					if (steerAmount > 0.5f) {
						updateSlip(pos);

						if (Math.abs(this.slip) < trackData.threshold) {
							// The sign of slip picks the side; no extra steer is added once slip
							// reaches the track threshold.
							if (this.slip < 0.0f) {
								steerAngle += steerAmount;
							} else {
								steerAngle -= steerAmount;
							}
						}
					}
				}
			}

			// rotate the car.
			float oldAngle = angle;
			// Turns by 4 times steerAngle per unit of delta; a NaN result restores the previous
			// angle.
			angle += (delta * 4.0f) * steerAngle;

			if (Float.isNaN(angle) && !Float.isNaN(oldAngle)) {
				angle = oldAngle;
			}
		}
	}
}
