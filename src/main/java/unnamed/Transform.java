/*
 * Declares an abstract 3D transform whose concrete subclasses write themselves into a Matrix. The
 * final helpers copy the transform into the shared Matrix.temp and use it to move vectors or to
 * print. identity and scratch are shared DefaultTransform instances.
 */
package unnamed;

public abstract class Transform {
   public static Transform identity = new DefaultTransform();
   public static Transform scratch = new DefaultTransform();

   public abstract void setIdentity();

   public abstract void rotateX(float angle);

   public abstract void rotateY(float angle);

   public abstract void rotateZ(float angle);

   public abstract void setRotation(float angle, float x, float y, float z);

   public abstract void translate(float x, float y, float z);

   public abstract void multiplyBy(Transform other);

   public abstract void setFrom(Transform other);

   public abstract void setMatrix(Matrix matrix);

   public abstract Object getData();

   public final void applyTo(Vector3 t) {
      Matrix m = Matrix.temp;
      this.setMatrix(m);
      m.transform(t);
   }

   /**
    * Reads the components first because they are overwritten in place; m, n and o are added as the
    * translation part. Any other user of Matrix.temp overwrites the matrix between calls.
    */
   public final void transformVector(Vector3 v) {
      float vx = v.x;
      float vy = v.y;
      float vz = v.z;
      Matrix m = Matrix.temp;
      this.setMatrix(m);
      v.x = vx * m.a + vy * m.e + vz * m.i + m.m;
      v.y = vx * m.b + vy * m.f + vz * m.j + m.n;
      v.z = vx * m.c + vy * m.g + vz * m.k + m.o;
   }

   public String toString() {
      Matrix m = Matrix.temp;
      this.setMatrix(m);
      return m.toString();
   }
}
