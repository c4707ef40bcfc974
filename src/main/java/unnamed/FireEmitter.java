/*
 * Configures and animates fire-style particles on top of an Emitter base. setColorByAge puts a
 * particle back to its start state, calls initParticle for a random launch velocity, and then
 * either blends a pair of palette rows into the particle's colours (mode 0) or writes eight mesh
 * indices (mode 1). updateParticle is then called once per step. It counts the age down, fades
 * size and alpha near both ends of life, moves position by velocity and velocity by direction, and
 * advances the colour blend or the indices. The params array is shared tuning state, changed
 * through setGravity and setParams.
 */
package unnamed;

import java.util.Random;

public final class FireEmitter extends Emitter {
   private Random random = null;
   /**
    * Tuning values: 0 start age, 1 spread, 2 and 3 minimum and maximum speed, 4 scale of the
    * per-step acceleration, 5 to 7 launch direction, 8 to 10 random extra velocity per axis, 11
    * and 12 fade-in and fade-out age windows.
    */
   private float[] params = new float[13];
   /**
    * Colour rows; setColorByAge blends row index-1 into row index slot by slot, so every row needs
    * the same length.
    */
   private int[][] palettes = new int[][]{{16711680, 16776960, 16777215}, {65280, 255, 16777215}, {16711680, 16776960, 16777215}};
   /**
    * Age boundaries that split the palette blend into two halves.
    */
   private float[] stops = new float[]{0.0F, 0.5F, 1.0F};

   public FireEmitter(int posX, byte posY, String posZ, int mode, float size, float start, int end, int count, int type, int stride) {
      super(6, (byte)1, posZ, 2, size, 2.0F, 0, 0, 16, 4);
      this.random = new Random();
      this.params[2] = 0.1F;
      this.params[3] = 0.1F;
      this.params[1] = 0.01F;
      this.params[5] = 0.0F;
      this.params[6] = 0.0F;
      this.params[7] = 1.0F;
      this.params[10] = 1.0F;
      this.params[11] = 0.25F;
      this.params[12] = 0.25F;
      this.params[0] = 1.0F;
   }

   public final void initParticle(Particle p) {
      float[] velocity = new float[3];
      // Uniform speed in [params[2], params[3]); both default to 0.1, so the speed is 0.1 unless
      // setParams changes them.
      float speed = this.random.nextFloat() * (this.params[3] - this.params[2]) + this.params[2];
      velocity[0] = speed * this.params[5];
      velocity[1] = speed * this.params[6];
      velocity[2] = speed * this.params[7];
      // Jitter is added only on axes with a positive bound; with the defaults only z gets it.
      if (this.params[8] > 0.0F) {
         velocity[0] += MathUtil.randomBetween(0.0F, this.params[8]);
      }

      if (this.params[9] > 0.0F) {
         velocity[1] += MathUtil.randomBetween(0.0F, this.params[9]);
      }

      if (this.params[10] > 0.0F) {
         velocity[2] += MathUtil.randomBetween(0.0F, this.params[10]);
      }

      p.setVelocity(velocity);
      p.direction.set(velocity[0], velocity[1], velocity[2]);
      p.direction.normalize();
      p.direction.scale(this.params[4]);
      // Once the age differs from the start age, adds the acceleration for steps already elapsed:
      // start 1, age 0.8 and lifetime 0.1 give invAge (1 - 0.8) / 0.1 = 2.
      if (p.getAge() != this.params[0]) {
         float invAge = (this.params[0] - p.getAge()) / p.getLifetime();
         p.getVelocity()[0] += p.direction.x * invAge;
         p.getVelocity()[1] += p.direction.y * invAge;
         p.getVelocity()[2] += p.direction.z * invAge;
      }

   }

   public final void setColorByAge(Particle p, float age) {
      p.setAlive(false);
      p.setAge(this.params[0]);
      p.setSpread(this.params[1]);
      p.setPosition(p.getTransform().getData()[0], p.getTransform().getData()[1], p.getTransform().getData()[2]);
      this.initParticle(p);
      short[] indices;
      if (this.mode == 0) {
         int index;
         float age0;
         // Picks the palette pair from the age: age 0.75 is past stops[1], so rows 1 and 2 blend
         // with age0 = (0.75 - 0.5) * 2 = 0.5.
         if (age < this.stops[1]) {
            index = 1;
            age0 = (age - this.stops[0]) * (1.0F / (this.stops[1] - this.stops[0]));
         } else {
            index = 2;
            age0 = (age - this.stops[1]) * (1.0F / (this.stops[2] - this.stops[1]));
         }

         int[] colors = new int[this.palettes[index].length];

         for(int j = 0; j < this.palettes[index].length; ++j) {
            colors[j] = lerpColor(this.palettes[index - 1][j], this.palettes[index][j], age0);
         }

         p.setColors(colors);
         p.setColor(colors[0]);
      } else if (this.mode == 1) {
         // Even slots are the ones updateParticle later moves forward by stride as the particle
         // passes segments.
         indices = p.indices;
         indices[0] = (short)this.baseIndex;
         indices[1] = (short)(this.sideIndex + this.stride);
         indices[2] = (short)(this.baseIndex + this.stride);
         indices[3] = (short)(this.sideIndex + this.stride);
         indices[4] = (short)this.baseIndex;
         indices[5] = (short)this.sideIndex;
         indices[6] = (short)(this.baseIndex + this.stride);
         indices[7] = (short)this.sideIndex;
      }

      // Starts invisible; updateParticle sets size and alpha from the first step on.
      p.alpha = 0.0F;
      p.size = 0.0F;
      p.segment = 0;
   }

   public final void updateParticle(Particle p) {
      // Age counts down by the lifetime value each step: from 1 with lifetime 0.05 it reaches zero
      // after 20 calls, and the -0.001 margin allows small rounding error below zero.
      p.setAge(p.getAge() - p.getLifetime());
      if (p.getAge() < -0.001F) {
         p.setAlive(false);
      } else {
         float dySize;
         // Fades in while 1 - age is under params[11] and fades out once age is under params[12]:
         // age 0.9 with params[11] at 0.25 gives factor 0.1 / 0.25 = 0.4 of startSize and endSize.
         if (1.0F - p.getAge() < this.params[11]) {
            dySize = (1.0F - p.getAge()) / this.params[11];
            p.size = this.startSize * dySize;
            p.alpha = dySize * this.endSize;
         } else if (p.getAge() < this.params[12]) {
            dySize = p.getAge() / this.params[12];
            p.size = this.startSize * dySize;
            p.alpha = dySize * this.endSize;
         } else {
            p.size = this.startSize;
            p.alpha = this.endSize;
         }

         float[] position = p.getPosition();
         float[] velocity = p.getVelocity();
         // Position moves by the old velocity before direction is added, so a new acceleration
         // shows only from the next step.
         position[0] += velocity[0];
         position[1] += velocity[1];
         position[2] += velocity[2];
         velocity[0] += p.direction.x;
         velocity[1] += p.direction.y;
         velocity[2] += p.direction.z;
         if (this.mode == 0) {
            int index;
            float colorAge;
            // Age 0.25 takes colours 1 to 2 with colorAge (0.5 - 0.25) * 2 = 0.5.
            if (p.getAge() > 0.5D) {
               index = 1;
               colorAge = (1.0F - p.getAge()) * 2.0F;
            } else {
               index = 2;
               colorAge = (0.5F - p.getAge()) * 2.0F;
            }

            // Keeps the blended RGB and sets the alpha byte to 255.
            p.setColor(lerpColor(p.getColors()[index - 1], p.getColors()[index], colorAge) & 16777215 | 255 << 24);
         } else if (this.mode == 1) {
            short[] indices = p.indices;
            // Segment from elapsed life: 4 segments at age 0.4 give dyX 2; even slots shift by a
            // single stride per change even when several segments pass, and never at or past the
            // last segment.
            int dyX = (int)((1.0F - p.getAge()) * (float)this.segments);
            if (dyX > p.segment && dyX < this.segments) {
               for(int i = 0; i < indices.length; i += 2) {
                  indices[i] = (short)(indices[i] + this.stride);
               }

               p.segment = dyX;
            }
         }

      }
   }

   public final void setGravity(float gravX, float gravY, float gravZ) {
      this.params[5] = gravX;
      this.params[6] = gravY;
      this.params[7] = gravZ;
   }

   public final void setParams(float[] params) {
      // Copies from index 0; a source longer than 13 entries throws ArrayIndexOutOfBoundsException
      // after the first 13 are written.
      for(int i = 0; i < params.length; ++i) {
         this.params[(short)i] = params[i];
      }

   }

   /**
    * Blends each 8-bit channel on its own, truncating toward zero and dropping any alpha: a red
    * channel going from 0 to 255 at t 0.5 gives 127.
    */
   private static int lerpColor(int color0, int color1, float t) {
      int r2 = color0 >> 16 & 255;
      int g2 = color0 >> 8 & 255;
      int b2 = color0 & 255;
      r2 += (int)((float)((color1 >> 16 & 255) - r2) * t);
      g2 += (int)((float)((color1 >> 8 & 255) - g2) * t);
      b2 += (int)((float)((color1 & 255) - b2) * t);
      return r2 << 16 | g2 << 8 | b2;
   }
}
