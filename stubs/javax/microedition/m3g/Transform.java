// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public class Transform
{
    private final float[] m = new float[16];

    public Transform()
    {
        setIdentity();
    }

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
        {
            m[i] = (i % 5 == 0) ? 1.0F : 0.0F;
        }
    }

    public void set(Transform transform)
    {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix)
    {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix)
    {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform transform)
    {
        multiply(transform.m);
    }

    public void postRotate(float angle, float ax, float ay, float az)
    {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // Here a zero axis with a nonzero angle is silently ignored, whereas M3G throws
        // IllegalArgumentException.
        if (angle == 0.0F || len == 0.0F)
        {
            return;
        }
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0F - c;
        float[] r = {
            c + x * x * t,     x * y * t - z * s, x * z * t + y * s, 0.0F,
            y * x * t + z * s, c + y * y * t,     y * z * t - x * s, 0.0F,
            z * x * t - y * s, z * y * t + x * s, c + z * z * t,     0.0F,
            0.0F,              0.0F,              0.0F,              1.0F
        };
        multiply(r);
    }

    public void postTranslate(float tx, float ty, float tz)
    {
        float[] r = {
            1.0F, 0.0F, 0.0F, tx,
            0.0F, 1.0F, 0.0F, ty,
            0.0F, 0.0F, 1.0F, tz,
            0.0F, 0.0F, 0.0F, 1.0F
        };
        multiply(r);
    }

    public void postScale(float sx, float sy, float sz)
    {
        float[] r = {
            sx,   0.0F, 0.0F, 0.0F,
            0.0F, sy,   0.0F, 0.0F,
            0.0F, 0.0F, sz,   0.0F,
            0.0F, 0.0F, 0.0F, 1.0F
        };
        multiply(r);
    }

    // this = this x b (both row-major)
    private void multiply(float[] b)
    {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int row = 0; row < 4; row++)
        {
            for (int col = 0; col < 4; col++)
            {
                float sum = 0.0F;
                for (int k = 0; k < 4; k++)
                {
                    sum += a[row * 4 + k] * b[k * 4 + col];
                }
                m[row * 4 + col] = sum;
            }
        }
    }
}
