/**
 * Tests 2D points against a view from an eye position and facing angle in degrees. setup builds
 * three lines through the eye as (a, b, c) with a·x + b·y + c as a signed distance: one at
 * facing+90 for "in front" and two at facing±45 for a 90° wedge. setup must run before the tests.
 * With facing 0, isInFront means y > eyeY - margin, and with margin 0 isInWedge means y - eyeY >
 * |x - eyeX|, a wedge opening toward +y.
 */
public final class ViewCone
{

	private static float[] unitAxis = new float[] { 1.0f, 0.0f };

	private float[] planeUp = new float[] { 0.0f, 0.0f, 0.0f };
	private float[] planeUpLeft = new float[] { 0.0f, 0.0f, 0.0f };
	private float[] planeUpRight = new float[] { 0.0f, 0.0f, 0.0f };
	private float[] eye = new float[] { 0.0f, 0.0f, 0.0f };
	private float facing = 0.0f;
	private float[] rotated = new float[2];

	/**
	 * Rotates counterclockwise by angle degrees into the shared rotated buffer, which each setup
	 * step copies out before the next rotation overwrites it.
	 */
	private void rotate2D(float[] vector, float angle)
	{
		float radians = (float)Math.toRadians(angle);
		float sinValue = (float)Math.sin(radians);
		float cosValue = (float)Math.cos(radians);

		rotated[0] = vector[0] * cosValue - vector[1] * sinValue;
		rotated[1] = vector[0] * sinValue + vector[1] * cosValue;
	}

	public final void setup(float[] origin, float angle, float range)
	{
		// Keeps the caller's array itself, so later changes to it move the eye without updating
		// the line constants.
		eye = origin;
		facing = angle;
		rotate2D(unitAxis, facing + 90.0f);
		planeUp[0] = rotated[0];
		planeUp[1] = rotated[1];

		rotate2D(unitAxis, facing + 45.0f);
		planeUpRight[0] = rotated[0];
		planeUpRight[1] = rotated[1];

		rotate2D(unitAxis, facing - 45.0f);
		planeUpLeft[0] = rotated[0];
		planeUpLeft[1] = rotated[1];

		// Each c is chosen so the line's value is 0 at the eye.
		planeUp[2] = -((planeUp[0] * eye[0]) + (planeUp[1] * eye[1]));
		planeUpLeft[2] = -((planeUpLeft[0] * eye[0]) + (planeUpLeft[1] * eye[1]));
		planeUpRight[2] = -((planeUpRight[0] * eye[0]) + (planeUpRight[1] * eye[1]));
	}

	public final boolean isInFront(float x, float y, float margin)
	{
		float sign = (planeUp[0] * x) + (planeUp[1] * y) + planeUp[2];
		return sign > -margin;
	}

	public final boolean isInWedge(float x, float y, float margin)
	{
		float signRight = (planeUpRight[0] * x) + (planeUpRight[1] * y) + planeUpRight[2];
		float signLeft = (planeUpLeft[0] * x) + (planeUpLeft[1] * y) + planeUpLeft[2];
		return signRight > -margin && signLeft < margin;
	}

	public final float getEyeX()
	{
		return eye[0];
	}

	public final float getEyeY()
	{
		return eye[1];
	}
}
