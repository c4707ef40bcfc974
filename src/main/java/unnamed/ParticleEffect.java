/*
 * Spawns and animates particles using a parameter table and a colour palette. updateParticleColor
 * respawns a particle at its source and calls initParticle for motion, then sets its start colours
 * or texture coordinates by renderMode. stepParticle advances the particle each tick: it decays
 * life, scales size in and out, integrates motion and moves the colour or animation frame along
 * with life. As read here, params holds 0 initial life, 1 decay, 2 and 3 speed range, 4
 * acceleration length, 5 to 7 direction, 8 to 10 jitter per axis, 11 fade-in span and 12 fade-out
 * span.
 */
package unnamed;

import java.util.Random;

public final class ParticleEffect extends EffectBase
{
    private Random random;
    private float[] params;
    private int[][] palette;
    private float[] colorStops;

    public ParticleEffect(final int id, final byte type, final String texture, final int x, final float y, final float z, final int ColorState1, final int ColorState2, final int particleCount, final int blend0) {
        super(6, (byte)1, texture, 2, y, 2.0f, 0, 0, 16, 4);
        this.random = null;
        this.params = new float[13];
        // Each palette row holds three colours, and rows 0 to 2 are the segment end points matched
        // to colorStops 0, 0.5 and 1.
        this.palette = new int[][] { { 16711680, 16776960, 16777215 }, { 65280, 255, 16777215 }, { 16711680, 16776960, 16777215 } };
        this.colorStops = new float[] { 0.0f, 0.5f, 1.0f };
        this.random = new Random();
        this.params[2] = 0.1f;
        this.params[3] = 0.1f;
        this.params[1] = 0.01f;
        this.params[5] = 0.0f;
        this.params[6] = 0.0f;
        this.params[7] = 1.0f;
        this.params[10] = 1.0f;
        this.params[11] = 0.25f;
        this.params[12] = 0.25f;
        this.params[0] = 1.0f;
    }

    /**
     * Speed is drawn uniformly between params[2] and params[3] and applied along params[5..7],
     * then each axis adds its own jitter. Acceleration points along that velocity with length
     * params[4]. If a particle's life already differs from params[0], its velocity is advanced by
     * the steps it missed: initial life 1, life 0.5 and decay 0.01 give 50 steps.
     */
    public final void initParticle(final Particle particle) {
        final float[] velocity = new float[3];
        final float speed = this.random.nextFloat() * (this.params[3] - this.params[2]) + this.params[2];
        velocity[0] = speed * this.params[5];
        velocity[1] = speed * this.params[6];
        velocity[2] = speed * this.params[7];
        if (this.params[8] > 0.0f) {
            velocity[0] += MathUtil.randomRange(0.0f, this.params[8]);
        }
        if (this.params[9] > 0.0f) {
            velocity[1] += MathUtil.randomRange(0.0f, this.params[9]);
        }
        if (this.params[10] > 0.0f) {
            velocity[2] += MathUtil.randomRange(0.0f, this.params[10]);
        }
        particle.setVelocity(velocity);
        particle.acceleration.set(velocity[0], velocity[1], velocity[2]);
        particle.acceleration.normalize();
        particle.acceleration.scale(this.params[4]);
        if (particle.getLife() != this.params[0]) {
            final float steps = (this.params[0] - particle.getLife()) / particle.getDecay();
            particle.getVelocity()[0] += particle.acceleration.x * steps;
            particle.getVelocity()[1] += particle.acceleration.y * steps;
            particle.getVelocity()[2] += particle.acceleration.z * steps;
        }
    }

    /**
     * Respawns the particle: it is deactivated, its life, decay and position are reset from its
     * source, and initParticle runs again. In colour mode, progress picks a palette segment. For
     * example, 0.25 lies before stop 0.5, so stage 1 with t 0.5 blends rows 0 and 1 halfway for
     * each of the three colours.
     */
    public final void updateParticleColor(final Particle particle, final float progress) {
        particle.setActive(false);
        particle.setLife(this.params[0]);
        particle.setDecay(this.params[1]);
        particle.setPosition(particle.getSource().getPosition()[0], particle.getSource().getPosition()[1], particle.getSource().getPosition()[2]);
        this.initParticle(particle);
        if (this.renderMode == 0) {
            int stage;
            float t;
            if (progress < this.colorStops[1]) {
                stage = 1;
                t = (progress - this.colorStops[0]) * (1.0f / (this.colorStops[1] - this.colorStops[0]));
            }
            else {
                stage = 2;
                t = (progress - this.colorStops[1]) * (1.0f / (this.colorStops[2] - this.colorStops[1]));
            }
            final int[] colors = new int[this.palette[stage].length];
            for (int i = 0; i < this.palette[stage].length; ++i) {
                colors[i] = lerpColor(this.palette[stage - 1][i], this.palette[stage][i], t);
            }
            particle.setColors(colors);
            particle.setColor(colors[0]);
        }
        else if (this.renderMode == 1) {
            // Sets the four corners of the first frameSize-square frame at texU, texV as u,v
            // pairs.
            final short[] texCoords = particle.texCoords;
            texCoords[0] = this.texU;
            texCoords[1] = (short)(this.texV + this.frameSize);
            texCoords[2] = (short)(this.texU + this.frameSize);
            texCoords[3] = (short)(this.texV + this.frameSize);
            texCoords[4] = this.texU;
            texCoords[5] = this.texV;
            texCoords[6] = (short)(this.texU + this.frameSize);
            texCoords[7] = this.texV;
        }
        particle.height = 0.0f;
        particle.width = 0.0f;
        particle.frame = 0;
    }

    /**
     * Life drops by decay on each call. The -0.001 limit still lets a particle take a step at life
     * 0.
     */
    public final void stepParticle(final Particle particle) {
        particle.setLife(particle.getLife() - particle.getDecay());
        if (particle.getLife() < -0.001f) {
            particle.setActive(false);
            return;
        }
        // Size grows while the elapsed part 1-life is below params[11], and shrinks once life
        // falls below params[12]. With both at 0.25, life 0.9 and life 0.1 each give 40 percent
        // size.
        if (1.0f - particle.getLife() < this.params[11]) {
            final float fade = (1.0f - particle.getLife()) / this.params[11];
            particle.width = this.particleWidth * fade;
            particle.height = this.particleHeight * fade;
        }
        else if (particle.getLife() < this.params[12]) {
            final float fade = particle.getLife() / this.params[12];
            particle.width = this.particleWidth * fade;
            particle.height = this.particleHeight * fade;
        }
        else {
            particle.width = this.particleWidth;
            particle.height = this.particleHeight;
        }
        final float[] position = particle.getPosition();
        final float[] velocity = particle.getVelocity();
        position[0] += velocity[0];
        position[1] += velocity[1];
        position[2] += velocity[2];
        velocity[0] += particle.acceleration.x;
        velocity[1] += particle.acceleration.y;
        velocity[2] += particle.acceleration.z;
        if (this.renderMode == 0) {
            int stage;
            float t;
            // Colour follows life across the particle's three colours. For example, life 0.75
            // gives stage 1 and t 0.5, halfway between colours 0 and 1. The result is forced fully
            // opaque.
            if (particle.getLife() > 0.5) {
                stage = 1;
                t = (1.0f - particle.getLife()) * 2.0f;
            }
            else {
                stage = 2;
                t = (0.5f - particle.getLife()) * 2.0f;
            }
            particle.setColor(0xFF000000 | (lerpColor(particle.getColors()[stage - 1], particle.getColors()[stage], t) & 0xFFFFFF));
        }
        else if (this.renderMode == 1) {
            final short[] texCoords = particle.texCoords;
            // The frame index grows with elapsed life. Each time it passes the stored frame, every
            // u coordinate moves right by one frameSize.
            final int frame = (int)((1.0f - particle.getLife()) * this.frameCount);
            if (frame > particle.frame && frame < this.frameCount) {
                for (int i = 0; i < texCoords.length; i += 2) {
                    texCoords[i] += this.frameSize;
                }
                particle.frame = frame;
            }
        }
    }

    public final void setVelocityScale(final float x, final float y, final float z) {
        this.params[5] = x;
        this.params[6] = y;
        this.params[7] = z;
    }

    /**
     * Copies values over params starting at slot 0. An array longer than the 13 slots throws.
     */
    public final void setParams(final float[] values) {
        for (int i = 0; i < values.length; ++i) {
            this.params[(short)i] = values[i];
        }
    }

    /**
     * Blends each 8-bit channel linearly and truncates the result. Because + binds tighter than
     * <<, each channel sum is shifted as a whole. For example, from 0xFF0000 to 0xFFFF00 at t 0.5
     * gives red 255, green 127 and blue 0. Alpha is dropped.
     */
    private static int lerpColor(final int from, final int to, final float t) {
        final int r = from >> 16 & 0xFF;
        final int g = from >> 8 & 0xFF;
        final int b = from & 0xFF;
        return r + (int)(((to >> 16 & 0xFF) - r) * t) << 16 | g + (int)(((to >> 8 & 0xFF) - g) * t) << 8 | b + (int)(((to & 0xFF) - b) * t);
    }
}
