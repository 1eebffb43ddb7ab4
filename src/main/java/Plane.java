/**
 * A plane stored as a normal (nx, ny, nz) and offset d, with points satisfying nx·x + ny·y + nz·z
 * + d = 0. solveZ returns the plane's z at a given x and y, or 0 when nz is zero. normalize
 * divides the normal and d by the normal's length; for example, normal (0, 0, 2) and d 4 become
 * (0, 0, 1) and 2, so solveZ gives -2. set changes the plane in place and returns it.
 */
public final class Plane {
  private Vector3 normal = null;
  private float distance = 0.0F;

  public Plane(float nx, float ny, float nz, float distance) {
    this.normal = new Vector3(nx, ny, nz);
    this.distance = distance;
  }

  public final Plane set(float nx, float ny, float nz, float distance) {
    this.normal.setX(nx);
    this.normal.setY(ny);
    this.normal.setZ(nz);
    this.distance = distance;
    return this;
  }

  public final float solveZ(float x, float y) {
    return this.normal.getZ() == 0.0F ? 0.0F : -(this.normal.getX() * x + this.normal.getY() * y + this.distance) / this.normal.getZ();
  }

  public final float getNormalX() {
    return this.normal.getX();
  }

  public final float getNormalY() {
    return this.normal.getY();
  }

  public final float getNormalZ() {
    return this.normal.getZ();
  }

  public final float getDistance() {
    return this.distance;
  }

  public final void normalize() {
    float length = this.normal.length();
    this.normal.scale(1.0F / length);
    this.distance /= length;
  }

  public final void setNormalXY(float x, float y) {
    this.normal.set(x, y, this.normal.getZ());
  }
}
