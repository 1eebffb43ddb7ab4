/**
 * Holds the motion state of one moving object: a 3D origin and offset, a 2D position with an
 * anchor copy and a derived slope, and scalar heading, travel, momentum, power with a limit, tilt,
 * and a displayed height that eases toward a target height. Two values are derived and must stay
 * in step: scale is recomputed from the offset in setOffset, and slope from the position whenever
 * setPosition or movePosition runs. The vector getters return the stored objects themselves, not
 * copies, so changing them changes this state without refreshing scale or slope.
 */
public final class MotionState
{
	private Vector3 origin = null;
	private Vector3 offset = null;
	private Vector2 position = null;
	private Vector2 anchor = null;
	private float slope = 0.0f;
	private Vector2 cursor = null;

	private float heading = 0.0f;
	private float travel = 0.0f;
	private float momentum = 0.0f;
	private float displayedHeight = 0.0f;
	private float tilt = 0.0f;
	private float targetHeight = 0.0f;
	private float smoothing = 0.7f;
	private float power = 0.0f;
	private float limit = 0.0f;
	private float scale = 0.0f;
	private boolean active = false;
	private boolean enabled = true;
	private float rate = 0.0f;

	public float bias = 0.0f;

	public MotionState()
	{
		origin = new Vector3(0.0f, 0.0f, 0.0f);
		offset = new Vector3(0.0f, 0.0f, 0.0f);
		position = new Vector2(0.0f, 0.0f);
		anchor = new Vector2(0.0f, 0.0f);
		cursor = new Vector2(0.0f, 0.0f);
	}

	public final void setRate(float value)
	{
		rate = value;
	}

	public final float getRate()
	{
		return rate;
	}

	public final float getOriginX()
	{
		return origin.getX();
	}

	public final float getOriginY()
	{
		return origin.getY();
	}

	public final float getOriginZ()
	{
		return origin.getZ();
	}

	public final Vector3 getOrigin()
	{
		return origin;
	}

	/**
	 * The z argument is not used: the origin's z is set to 0 and enabled is turned on.
	 */
	public final void setOriginPosition(float x, float y, float z)
	{
		// This re-enables the path calculation thing
		setOriginEnabled(x, y, 0.0f, true);
	}

	public final void setOriginEnabled(float x, float y, float z, boolean state)
	{
		enabled = state;
		origin.set(x, y, z);
	}

	public final float getPower()
	{
		return power;
	}

	public final void setPower(float amount)
	{
		power = amount;
	}

	public final void addPower(float amount)
	{
		power += amount;
	}

	/**
	 * Starting over sets the limit to 100, while clearLimit drops it to 0.
	 */
	public final void resetPower()
	{
		power = 0;
		limit = 100;
	}

	public final void clearLimit()
	{
		limit = 0;
	}

	public final float getLimit()
	{
		return limit;
	}

	public final void setTravel(float amount)
	{
		travel = amount;
	}

	public final void addTravel(float delta)
	{
		travel += delta;
	}

	/**
	 * Converts the radian heading to degrees; e.g. a heading of PI/2 gives 90.
	 */
	public final float getHeadingDegrees()
	{
		return heading / (float)Math.PI * 180.0f;
	}

	public final void setTargetHeight(double amount)
	{
		// A value of exactly -100000 leaves the target height unchanged.
		if (amount == -100000)
		{
			return;
		}

		targetHeight = (float)amount;
	}

	public final void addTargetHeight(double amount)
	{
		targetHeight += (float)amount;
	}

	/**
	 * Moves the displayed height toward the target by smoothing times tFactor per call, clamping
	 * so it never overshoots; with smoothing 0.7 and tFactor 1, going from 0 to a target of 1
	 * gives 0.7, then 1 rather than 1.4. Equal values leave it untouched.
	 */
	public final void stepDisplayedHeight(float tFactor)
	{
		if (displayedHeight < targetHeight)
		{
			displayedHeight += smoothing * tFactor;
			if (displayedHeight > targetHeight)
			{
				displayedHeight = targetHeight;
			}
			return;
		}
		if (displayedHeight > targetHeight)
		{
			displayedHeight -= smoothing * tFactor;
			if (displayedHeight < targetHeight)
			{
				displayedHeight = targetHeight;
			}
			return;
		}
	}

	public final float getDisplayedHeight()
	{
		return displayedHeight;
	}

	public final void setTilt(double amount)
	{
		if (amount == -100000)
		{
			return;
		}

		tilt = (float)amount;
	}

	public final void addTilt(float amount)
	{
		tilt += amount;
	}

	public final float getTilt()
	{
		return tilt;
	}

	public final float getScale()
	{
		return scale;
	}

	public final void setHeading(float value)
	{
		heading = value;
	}

	public final float getHeading()
	{
		return heading;
	}

	public final float getTravel()
	{
		return travel;
	}

	public final Vector3 getOffset()
	{
		return offset;
	}

	public final float getMomentum()
	{
		return momentum;
	}

	public final void setOffset(float x, float y, float z)
	{
		// Clamp a far negative z to zero
		if (z < -50)
		{
			z = 0;
		}

		offset.set(x, y, z);
		cursor.set(x, y);
		// Scale is the offset length divided by 10, e.g. a length of 50 gives 5.
		scale = offset.length() / 10.0f;
	}

	public final void setMomentum(float value)
	{
		// Values within 0.001 of zero snap to exactly 0.
		if (Math.abs(value) > 0.001f)
		{
			momentum = value;
		}
		else
		{
			momentum = 0;
		}
	}

	public final void addMomentum(float delta)
	{
		// Tiny deltas are ignored, and a sum that lands within 0.001 of zero is snapped to 0.
		if (Math.abs(delta) > 0.001f)
		{
			momentum += delta;
		}
		if (Math.abs(momentum) < 0.001f)
		{
			momentum = 0;
		}
	}

	public final void addHeading(float delta)
	{
		heading += delta;
	}

	/**
	 * Sets the position and makes it the new anchor.
	 */
	public final void setPosition(float x, float y)
	{
		position.set(x, y);
		anchor.set(x, y);
		updateSlope();
	}

	public final void movePosition(float deltaX, float deltaY)
	{
		position.add(deltaX, deltaY);
		// The anchor follows the moved position, so the next rebound pulls along this new
		// direction.
		anchor.set(position.getX(), position.getY());
		updateSlope();
	}

	/**
	 * Subtracts anchor times force from the position without updating the anchor or slope, so
	 * repeated calls step back by the same amount; e.g. with anchor x 2 and force 0.6, x goes 2,
	 * 0.8, -0.4, and that sign change resets position and anchor to zero.
	 */
	public final void rebound(float force)
	{
		// Pull the position back against the anchor direction
		position.add(-anchor.getX() * force, -anchor.getY() * force);

		// Check if sign of X position changed
		if (MathUtil.sign(position.getX()) != MathUtil.sign(anchor.getX()))
		{
			setPosition(0, 0);
		}
	}

	public final Vector2 getPosition()
	{
		return position;
	}

	public final float getPositionLength()
	{
		return position.length();
	}

	/**
	 * Slope is y over the position length, e.g. (3, 4) gives 0.8; a zero-length position gives 0
	 * instead of dividing by zero.
	 */
	private void updateSlope()
	{
		float positionLength;
		if ((positionLength = position.length()) > 0)
		{
			slope = position.getY() / positionLength;
			return;
		}
		slope = 0;
	}

	public final float getSlope()
	{
		return slope;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setActive(boolean isActive)
	{
		active = isActive;
	}

	public final boolean isActive()
	{
		return active;
	}
}
