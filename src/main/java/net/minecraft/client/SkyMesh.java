package net.minecraft.client;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

final class SkyMesh {

	   final int count;
	   private final FloatBuffer positions;
	   private final ShortBuffer indices;
	   private final float[] u0;
	   private final float[] v0;
	   private final float[] du;
	   private final float[] dv;
	   private final float[] offset;
	   private final float[] alpha;
	   private final float[] shade;
	   private final float[] uvA;
	   private final float[] uvB;
	   private final float[] colA;
	   private final float[] colB;
	   private final FloatBuffer uvBufA;
	   private final FloatBuffer uvBufB;
	   private final FloatBuffer colBufA;
	   private final FloatBuffer colBufB;
	   private float lastPhase = Float.NaN;
	   private float lastBright = Float.NaN;
	   private float lastShift = Float.NaN;

	   SkyMesh(int rows, int columns) {
	      this.count = rows * (columns + 1);
	      this.positions = BufferUtils.createFloatBuffer(this.count * 3);
	      this.u0 = new float[this.count];
	      this.v0 = new float[this.count];
	      this.du = new float[this.count];
	      this.dv = new float[this.count];
	      this.offset = new float[this.count];
	      this.alpha = new float[this.count];
	      this.shade = new float[this.count * 3];
	      this.uvA = new float[this.count * 2];
	      this.uvB = new float[this.count * 2];
	      this.colA = new float[this.count * 4];
	      this.colB = new float[this.count * 4];
	      this.uvBufA = BufferUtils.createFloatBuffer(this.count * 2);
	      this.uvBufB = BufferUtils.createFloatBuffer(this.count * 2);
	      this.colBufA = BufferUtils.createFloatBuffer(this.count * 4);
	      this.colBufB = BufferUtils.createFloatBuffer(this.count * 4);
	      short[] indexData = new short[columns * (rows - 1) * 6];
	      int pos = 0;
	      int stride = columns + 1;

	      // Two triangles per grid cell
	      for(int row = 0; row < rows - 1; ++row) {
	         for(int column = 0; column < columns; ++column) {
	            int top = row * stride + column;
	            int bottom = top + stride;
	            indexData[pos++] = (short)top;
	            indexData[pos++] = (short)bottom;
	            indexData[pos++] = (short)(top + 1);
	            indexData[pos++] = (short)(top + 1);
	            indexData[pos++] = (short)bottom;
	            indexData[pos++] = (short)(bottom + 1);
	         }
	      }

	      this.indices = BufferUtils.createShortBuffer(indexData.length);
	      this.indices.put(indexData).flip();
	   }

	   void set(int index, float x, float y, float z, float u, float v, float uStep, float vStep, float phaseOffset, float vertexAlpha, float red, float green, float blue) {
	      this.positions.put(index * 3, x);
	      this.positions.put(index * 3 + 1, y);
	      this.positions.put(index * 3 + 2, z);
	      this.u0[index] = u;
	      this.v0[index] = v;
	      this.du[index] = uStep;
	      this.dv[index] = vStep;
	      this.offset[index] = phaseOffset;
	      this.alpha[index] = vertexAlpha;
	      this.shade[index * 3] = red;
	      this.shade[index * 3 + 1] = green;
	      this.shade[index * 3 + 2] = blue;
	      this.lastPhase = Float.NaN;
	   }

	   void shade(int index, float red, float green, float blue) {
	      this.shade[index * 3] = red;
	      this.shade[index * 3 + 1] = green;
	      this.shade[index * 3 + 2] = blue;
	      this.lastPhase = Float.NaN;
	   }

	   void fill(float phase, float brightness, float shift) {
	      if(phase != this.lastPhase || brightness != this.lastBright || shift != this.lastShift) {
	         this.lastPhase = phase;
	         this.lastBright = brightness;
	         this.lastShift = shift;

	         for(int i = 0; i < this.count; ++i) {
	            float cycle = phase + this.offset[i];
	            float frac = cycle - (float)Math.floor((double)cycle);
	            float otherFrac = frac + 0.5F;
	            if(otherFrac >= 1.0F) {
	               otherFrac -= 1.0F;
	            }

	            // Second layer runs half a cycle behind and fades out where the first is most visible
	            float fade = 1.0F - Math.abs(2.0F * frac - 1.0F);
	            float u = this.u0[i] + shift;
	            this.uvA[i * 2] = u - this.du[i] * frac;
	            this.uvA[i * 2 + 1] = this.v0[i] - this.dv[i] * frac;
	            this.uvB[i * 2] = u - this.du[i] * otherFrac;
	            this.uvB[i * 2 + 1] = this.v0[i] - this.dv[i] * otherFrac;
	            int colIndex = i * 4;
	            int shadeIndex = i * 3;
	            this.colA[colIndex] = this.colB[colIndex] = this.shade[shadeIndex] * brightness;
	            this.colA[colIndex + 1] = this.colB[colIndex + 1] = this.shade[shadeIndex + 1] * brightness;
	            this.colA[colIndex + 2] = this.colB[colIndex + 2] = this.shade[shadeIndex + 2] * brightness;
	            this.colA[colIndex + 3] = this.alpha[i];
	            this.colB[colIndex + 3] = (1.0F - fade) * this.alpha[i];
	         }

	         this.uvBufA.clear();
	         this.uvBufA.put(this.uvA).flip();
	         this.uvBufB.clear();
	         this.uvBufB.put(this.uvB).flip();
	         this.colBufA.clear();
	         this.colBufA.put(this.colA).flip();
	         this.colBufB.clear();
	         this.colBufB.put(this.colB).flip();
	      }
	   }

	   void draw() {
	      this.positions.rewind();
	      GL11.glVertexPointer(3, 0, this.positions);
	      this.pass(this.uvBufA, this.colBufA);
	      this.pass(this.uvBufB, this.colBufB);
	   }

	   void drawOnce() {
	      this.positions.rewind();
	      GL11.glVertexPointer(3, 0, this.positions);
	      this.pass(this.uvBufA, this.colBufA);
	   }

	   private void pass(FloatBuffer uvBuffer, FloatBuffer colorBuffer) {
	      uvBuffer.rewind();
	      colorBuffer.rewind();
	      GL11.glTexCoordPointer(2, 0, uvBuffer);
	      GL11.glColorPointer(4, 0, colorBuffer);
	      this.indices.rewind();
	      GL11.glDrawElements(4, this.indices);
	   }

	   float[] positionsCopy() {
	      float[] copy = new float[this.count * 3];

	      for(int i = 0; i < copy.length; ++i) {
	         copy[i] = this.positions.get(i);
	      }

	      return copy;
	   }

	   short[] indicesCopy() {
	      short[] copy = new short[this.indices.limit()];

	      for(int i = 0; i < copy.length; ++i) {
	         copy[i] = this.indices.get(i);
	      }

	      return copy;
	   }

	   float[] uvACopy() {
	      return this.uvA.clone();
	   }

	   float[] colACopy() {
	      return this.colA.clone();
	   }
	}
