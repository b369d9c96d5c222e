/*
 * Drives an M3G camera that chases a target. Each update places it behind and above the target's
 * heading, eases its yaw, widens the field of view with the target's recoil and jitters it while
 * the target shakes. follow instead sets a fixed 45-degree framing aimed at the target and marks
 * the camera positioned, so update leaves it alone until reset or resetDefaults. attach and detach
 * add the camera to a scene's world as its active camera. Most methods share MathUtil's scratch
 * transform and arrays, so a result must be read before the next such call.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraController
{
    public Camera camera = null;
    public float cameraAngle = 0.0F;
    private float aspectRatio = 1.0F;
    private final float[] directionBuffer = new float[4];
    private final float[] positionBuffer = new float[3];
    public float distance = 20.5F;
    public float heightOffset = 8.0F;
    private float farPlane = 750.0F;
    /**
     * When true, update does nothing; follow sets it, and the constructor, reset and resetDefaults
     * clear it.
     */
    private boolean positioned = false;
    private float fieldOfView = 74.0F;
    private float nearPlane = 5.0F;
    private float tilt = 90.0F;
    public Orderable target = null;
    private TrackData scene = null;
    /**
     * Degrees of extra field of view per unit of recoil: 20 divided by the target's speed, or 0
     * when there is no moving target.
     */
    private float zoomScale = 0.0F;

    public CameraController(Orderable target) throws Exception
    {
        this.target = target;
        this.camera = new Camera();
        this.positioned = false;
        // resetDefaults overrides several field initializers, so distance becomes 75, heightOffset
        // 30 and the aspect ratio comes from Game.viewAspect.
        this.resetDefaults();
    }

    public final void release()
    {
        this.target = null;
        this.scene = null;
        this.camera = null;
    }

    public final void follow(float angleOffset, float followDistance, float height)
    {
        float[] position = this.target.getPosition();
        Transform rotation = MathUtil.scratchTransform;
        rotation.setIdentity();
        rotation.postRotate(this.target.angle + angleOffset, 0.0F, 0.0F, 1.0F);
        float[] forward = MathUtil.getYAxis(rotation);
        // Steps back along the rotated Y axis by followDistance, then lifts the point by height.
        position[0] -= forward[0] * followDistance;
        position[1] -= forward[1] * followDistance;
        position[2] = position[2] + height;
        position[2] -= forward[2] * followDistance;
        this.camera.setTranslation(position[0], position[1], position[2]);
        this.aimAt(this.target.getPosition());
        this.fieldOfView = 45.0F;
        this.camera.setPerspective(this.fieldOfView, this.aspectRatio, this.nearPlane, this.farPlane);
        this.positioned = true;
    }

    private void aimAt(float[] point)
    {
        float[] cameraPosition = this.getPosition();
        float[] direction = MathUtil.tmp3f;
        direction[0] = point[0] - cameraPosition[0];
        direction[1] = point[1] - cameraPosition[1];
        direction[2] = point[2] - cameraPosition[2];
        this.applyLookAt(direction);
    }

    // Builds an orientation matrix that looks along the given direction with Z as up.
    private void applyLookAt(float[] direction)
    {
        float[] right = MathUtil.tmp3g;
        float[] up = MathUtil.tmp3h;
        MathUtil.normalize3D(direction);
        up[0] = 0.0F;
        up[1] = 0.0F;
        up[2] = 1.0F;
        float[] crossRight = MathUtil.cross3D(direction, up);
        right[0] = crossRight[0];
        right[1] = crossRight[1];
        right[2] = crossRight[2];
        MathUtil.normalize3D(right);
        float[] crossUp = MathUtil.cross3D(right, direction);
        up[0] = crossUp[0];
        up[1] = crossUp[1];
        up[2] = crossUp[2];
        MathUtil.normalize3D(up);
        float[] matrix = MathUtil.matrixBuffer;
        matrix[0] = right[0];
        matrix[1] = up[0];
        matrix[2] = right[1];
        matrix[3] = 0.0F;
        matrix[4] = right[2];
        matrix[5] = up[2];
        matrix[6] = -direction[2];
        matrix[7] = 0.0F;
        matrix[8] = direction[0];
        matrix[9] = -up[1];
        matrix[10] = direction[1];
        matrix[11] = 0.0F;
        matrix[12] = 0.0F;
        matrix[13] = 0.0F;
        matrix[14] = 0.0F;
        matrix[15] = 1.0F;
        MathUtil.scratchTransform.setIdentity();
        MathUtil.scratchTransform.set(matrix);
        // In M3G the orientation and the generic matrix are separate parts of the composite
        // transform, so the tilt about X stays in place beside the look-at matrix instead of being
        // replaced by it.
        this.camera.setOrientation(this.tilt, 1.0F, 0.0F, 0.0F);
        this.camera.setTransform(MathUtil.scratchTransform);
    }

    public final float[] getViewDirection()
    {
        // M3G cameras look down their local -Z, so the negated Z axis of the composite transform
        // gives the world view direction; the returned array is reused on the next call.
        this.camera.getCompositeTransform(MathUtil.scratchTransform);
        float[] zAxis = MathUtil.getZAxis(MathUtil.scratchTransform);
        this.directionBuffer[0] = -zAxis[0];
        this.directionBuffer[1] = -zAxis[1];
        this.directionBuffer[2] = -zAxis[2];
        return this.directionBuffer;
    }

    public final float[] getPosition()
    {
        this.camera.getCompositeTransform(MathUtil.scratchTransform);
        float[] translation = MathUtil.getTranslation(MathUtil.scratchTransform);
        this.positionBuffer[0] = translation[0];
        this.positionBuffer[1] = translation[1];
        this.positionBuffer[2] = translation[2];
        // The returned buffer is shared, so copy it before calling again.
        return this.positionBuffer;
    }

    public final void reset()
    {
        this.fieldOfView = 74.0F;
        this.camera.setPerspective(this.fieldOfView, this.aspectRatio, this.nearPlane, this.farPlane);
        MathUtil.scratchTransform.setIdentity();
        // Clears only the generic matrix, so translation and orientation set earlier remain;
        // resetDefaults also zeroes the translation.
        this.camera.setTransform(MathUtil.scratchTransform);
        this.positioned = false;
    }

    public final void detach()
    {
        // Does nothing if the camera was never attached or was already detached.
        if(this.scene != null)
        {
            this.scene.world.removeChild(this.camera);
            this.scene = null;
        }
    }

    public final void resetDefaults()
    {
        MathUtil.scratchTransform.setIdentity();
        this.camera.setTransform(MathUtil.scratchTransform);
        this.camera.setTranslation(0.0F, 0.0F, 0.0F);
        this.cameraAngle = 0.0F;
        this.aspectRatio = 1.0F;
        this.distance = 75.0F;
        this.heightOffset = 30.0F;
        this.aspectRatio = Game.viewAspect;
        this.tilt = 90.0F;
        this.nearPlane = 5.0F;
        this.farPlane = 750.0F;
        // A speed of 40 gives zoomScale 0.5; a missing target or a speed of zero or less gives 0
        // and avoids dividing by zero.
        this.zoomScale = this.target != null && this.target.getSpeed() > 0.0F?20.0F / this.target.getSpeed():0.0F;
        this.fieldOfView = 74.0F;
        this.positioned = false;
        if(this.scene != null)
        {
            // Re-attaching makes the camera the world's active camera again after its transform
            // was reset.
            this.attach(this.scene);
        }

    }

    public final void attach(TrackData scene)
    {
        this.scene = scene;
        scene.addCamera(this.camera);
        scene.world.setActiveCamera(this.camera);
    }

    public final void update(float delta, boolean snap)
    {
        // Skipped entirely after follow until a reset clears positioned.
        if(!this.positioned)
        {
            if(this.target != null)
            {
                if(snap)
                {
                    this.cameraAngle = this.target.angle;
                }
                else
                {
                    float targetAngle = this.target.angle;
                    // Eases toward the target's heading: if shortestAngleDiff yields 30 degrees
                    // and delta is 0.1, the step is 9 degrees, so a larger delta catches up
                    // faster.
                    float step = MathUtil.shortestAngleDiff(targetAngle, this.cameraAngle) * 3.0F * delta;
                    this.cameraAngle += step;
                }
            }

            float distanceAdjust = 0.0F;
            if(this.target != null)
            {
                float recoil = this.target.getRecoil();
                // With zoomScale 0.5 and recoil 16, fieldOfView becomes 82 and distanceAdjust -1,
                // which pulls the camera one unit closer as the view widens.
                this.fieldOfView = 74.0F + this.zoomScale * recoil;
                distanceAdjust = -(this.fieldOfView - 74.0F) / 8.0F;
            }

            // M3G's setPerspective rejects a vertical field of view of 180 or more, so it is
            // capped at 179.
            if(this.fieldOfView > 179.0F)
            {
                this.fieldOfView = 179.0F;
            }

            Transform rotation = MathUtil.scratchTransform;
            rotation.setIdentity();
            rotation.postRotate(this.cameraAngle, 0.0F, 0.0F, 1.0F);
            if(this.target != null)
            {
                float[] position = this.target.getPosition();
                float[] forward = MathUtil.getYAxis(rotation);
                float followDistance = this.distance + distanceAdjust + Constants.offsetAdjust;
                position[0] -= forward[0] * followDistance;
                position[1] -= forward[1] * followDistance;
                position[2] -= forward[2] * followDistance;
                position[2] += this.heightOffset;
                if(this.target.shaking)
                {
                    // Shake strength grows with recoil and saturates at recoil 100, giving at most
                    // 0.125 units per random step on each axis.
                    float intensity = this.target.getRecoil() * 0.01F;
                    if(intensity > 1.0F)
                    {
                        intensity = 1.0F;
                    }

                    float shakeAmount = 0.125F * intensity;
                    int jitterX = MathUtil.randomInt(-1, 3);
                    position[0] += (float)jitterX * shakeAmount;
                    int jitterY = MathUtil.randomInt(-1, 3);
                    position[1] += (float)jitterY * shakeAmount;
                    int jitterZ = MathUtil.randomInt(-1, 3);
                    position[2] += (float)jitterZ * shakeAmount;
                }

                this.camera.setTranslation(position[0], position[1], position[2]);
            }

            this.camera.setPerspective(this.fieldOfView, this.aspectRatio, this.nearPlane, this.farPlane);
            // Pitch about X is set first and the yaw about Z is pre-multiplied onto it, so the
            // camera turns with cameraAngle without changing its tilt.
            this.camera.setOrientation(79.0F + Constants.tiltAdjust, 1.0F, 0.0F, 0.0F);
            this.camera.preRotate(this.cameraAngle, 0.0F, 0.0F, 1.0F);
        }
    }
}
