/*
 * PageCanvas holds the bitmap or colour for each side and a version number. draw compares that
 * version with the one last uploaded and re-uploads both sides when they differ. It then draws a
 * quad over bounds, first the bitmap texture and then the colour, for whichever side backSide
 * selects. draw and upload make GL calls, so they must run on the renderer's GL thread. release is
 * for the case where that thread's context has been replaced.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a GL curl page mesh: holds one page's canvas, its bounds in renderer space (y up)
 * and which side shows, and draws that side flat as a textured quad. The curl itself is not
 * modelled: setCurl only marks the page as curling and the page stays flat.
 */
public class CurlPage {
    private final PageCanvas canvas = new PageCanvas();
    private final RectF bounds = new RectF();
    /**
     * Indexed by side number, 1 for front and 2 for back, so a side picks its own slot. A 0 in a
     * slot means no texture.
     */
    private final int[] textureIds = new int[3];
    /**
     * The canvas version last uploaded. Starting at -1 forces an upload on the first draw.
     */
    private int uploaded = -1;
    private boolean backSide;
    boolean curling;

    public CurlPage(int maxCurlSplits) {
    }

    public PageCanvas getCanvas() {
        return canvas;
    }

    public void setBounds(RectF rect) {
        bounds.set(rect);
    }

    public void setBackSide(boolean backSide) {
        this.backSide = backSide;
    }

    public void setCurl(PointF position, PointF direction, double radius) {
        curling = true;
    }

    public void reset() {
        curling = false;
    }

    /**
     * The textures belong to a GL context that is gone: they are uploaded again on the next draw.
     */
    public void release() {
        // The names are cleared without glDeleteTextures because the context that owned them is
        // gone. upload generates fresh names on the next draw.
        textureIds[1] = 0;
        textureIds[2] = 0;
        uploaded = -1;
    }

    void draw(GL10 gl) {
        int side = backSide ? 2 : 1;
        // Both sides are uploaded together whenever the canvas version changes, even though only
        // one side is drawn.
        if (uploaded != canvas.version) {
            upload(gl, 1);
            upload(gl, 2);
            uploaded = canvas.version;
        }
        // The vertices run bottom-left, bottom-right, top-left, top-right, which forms a triangle
        // strip. With y pointing up, bounds.top is larger than bounds.bottom.
        FloatBuffer vertices = buffer(new float[] {bounds.left, bounds.bottom, bounds.right, bounds.bottom, bounds.left, bounds.top, bounds.right, bounds.top});
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        if (textureIds[side] != 0) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[side]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // The texture coordinates flip v, so the bitmap's top row (v = 0) lands on the top
            // vertices.
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0}));
            // White at full alpha, so the texture is drawn with its own colours.
            gl.glColor4f(1f, 1f, 1f, 1f);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        if (canvas.hasColor(side)) {
            int c = canvas.getColor(side);
            // A plain colour fills the page; over a bitmap it is blended with its own alpha.
            float alpha = textureIds[side] != 0 ? Color.alpha(c) / 255f : 1f;
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, alpha);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private void upload(GL10 gl, int side) {
        Bitmap bitmap = canvas.getTexture(side);
        if (bitmap == null) {
            if (textureIds[side] != 0) {
                // The texture is deleted once the side has no bitmap, so an old image is not drawn
                // under a new colour.
                gl.glDeleteTextures(1, textureIds, side);
                textureIds[side] = 0;
            }
            return;
        }
        // A name is generated only once per slot and reused for later uploads.
        if (textureIds[side] == 0) {
            gl.glGenTextures(1, textureIds, side);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[side]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    private static FloatBuffer buffer(float[] values) {
        // A direct buffer in native byte order is what the GL pointer calls read, at 4 bytes per
        // float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
