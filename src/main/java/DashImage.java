import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 * Frame-based image loaded from a file system asset, optionally sliced or animated.
 */
public class DashImage{
    private static final int METADATA_IMAGE_TRANSPARENCY = 0;
    private static final int METADATA_IMAGE_FRAMESIZE = 1;
    private static final int METADATA_IMAGE_NUMFRAMES = 2;


    private int m_resId = -1;
    private int m_frameSize = 0;
    private int m_numFrames = 0;
    private Animation m_anim = null;
    private ImageSlice m_slice = null;

    protected int width = 0;
    protected int height = 0;

    private void init(int id, int frameSize, int numFrames) {
        m_resId = id;
        m_frameSize = frameSize;
        m_numFrames = numFrames;

        Image tmp = FS.getImageRaw(id);
        if (tmp == null) {
            return;
        }

        width = tmp.getWidth();
        height = tmp.getHeight();

        // A frame count takes priority over a frame size: a 120-wide strip with 4 frames gives
        // 30-pixel frames. Without either, the whole image is one frame.
        if (numFrames > 0) { // if we set num frames, use it to determine frameSize
            m_frameSize = width / numFrames;

        } else if (frameSize > 0) { // else if we set frame size, use it to determine numFrames
            m_numFrames = width / frameSize;
        } else { // otherwise the whole image is a single frame
            m_numFrames = 1;
            m_frameSize = width;
        }

        m_anim = FS.getAnimation(id);
        m_slice = FS.getImageSlice(id);
        // A sliced image stores packed glyph regions, so its logical size comes from the slice's
        // original dimensions instead of the packed bitmap.
        if (m_slice != null) {

            height = m_slice.originalheight;

            // A numFrames of 0 arrives here through the frameSize branch when the packed width
            // is smaller than frameSize; the slice then gives the frame count.
            if (m_numFrames == 0) {
                m_numFrames = m_slice.m_numframes;
            }
            m_frameSize = m_slice.originalwidth / m_numFrames;
        }
    }

    /**
     * Create a new DashImage from an asset in the filesystem
     */
    public DashImage(int fileID) {
        int frameSize = 0;
        int numFrames = 0;
        Integer tmp = (Integer) FS.getMeta(fileID, DashImage.METADATA_IMAGE_FRAMESIZE);

        if (tmp != null) {
            frameSize = tmp.intValue();
        }
        tmp = (Integer) FS.getMeta(fileID, DashImage.METADATA_IMAGE_NUMFRAMES);
        if (tmp != null) {
            numFrames = tmp.intValue();
        }

        init(fileID, frameSize, numFrames);
    }

    /**
     * Draws the w x h region at (iox, ioy) of the image at (sx, sy), restoring the clip afterwards.
     */
    public static void drawImage(Graphics g, Image img, int sx, int sy, int iox, int ioy, int w, int h, int align) {
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        if ((align & Graphics.HCENTER) != 0) {
            sx -= w / 2;
        } else if ((align & Graphics.RIGHT) != 0) {
            sx -= w;
        }
        if ((align & Graphics.VCENTER) != 0) {
            sy -= h / 2;
        } else if ((align & Graphics.BOTTOM) != 0) {
            sy -= h;
        }
        // clipRect intersects with the current clip, so drawing never escapes a clip that the
        // caller set.
        g.clipRect(sx, sy, w, h);
        g.drawImage(img, -iox + sx, -ioy + sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipx, clipy, clipw, cliph);
    }

    /**
     * Draws the w x h region at (iox, ioy) of the image mirrored at (sx, sy).
     */
    public static void drawImageFlipped(Graphics g, Image img, int sx, int sy, int iox, int ioy, int w, int h, int align) {
        // The mirror transform is applied to the selected source region only, not to the whole
        // image.
        drawRegion(g, img, iox, ioy, w, h, Sprite.TRANS_MIRROR, sx, sy, align);
    }

    int getWidth(int frame) {
        if (m_slice != null) {
            // Entry 2 of a slice frame is its width and entry 3 its height; without a slice these
            // getters return 0.
            return m_slice.m_smoosh_meta[frame][2];
        } else {
            return 0;
        }

        
    }

    int getHeight(int frame) {
        if (m_slice != null) {
            return m_slice.m_smoosh_meta[frame][3];
        } else {
            return 0;
        }

    }


    /**
     * Draws a region of this image without restoring the clip.
     * This method WILL NOT WORK IF PASSED A SLICED IMAGE
     */
    public void drawImage_faster(Graphics g, int sx, int sy, int iox, int ioy, int w, int h, int align) {
        // The clip is replaced, not intersected or restored, which avoids saving and restoring
        // clip state.
        Image img = FS.getImageRaw(m_resId);
        if ((align & Graphics.HCENTER) != 0) {
            sx -= w / 2;
        } else if ((align & Graphics.RIGHT) != 0) {
            sx -= w;
        }
        if ((align & Graphics.VCENTER) != 0) {
            sy -= h / 2;
        } else if ((align & Graphics.BOTTOM) != 0) {
            sy -= h;
        }
        g.setClip(sx, sy, w, h);
        g.drawImage(img, -iox + sx, -ioy + sy, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * draw a frame of the image
     */
    public void draw(Graphics g, int x, int y, int frame, int align) {
        // don't allow frames out of range
        if (frame < 0) {

            return;
        } else if (frame >= m_numFrames) {

            return;
        }

        Image img = FS.getImageRaw(m_resId);
        if (img == null) {
            return;
        }

        // A single unsliced frame is drawn whole, using the platform's own anchor handling.
        if (m_numFrames == 1 && m_slice == null) {
            try {
                g.drawImage(img, x, y, align);
            } catch (Throwable t) {
                t.printStackTrace();

            }
        } else if (m_slice != null) {


            // Alignment uses the logical frame box; entries 0 and 1 then offset the packed glyph
            // within that box, and entries 4 and 5 locate it in the packed image.
            if ((align & Graphics.HCENTER) != 0) {
                x -= m_frameSize / 2;
            } else if ((align & Graphics.RIGHT) != 0) {
                x -= m_frameSize;
            }
            if ((align & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((align & Graphics.BOTTOM) != 0) {
                y -= height;
            }



            int[] smoosh = m_slice.m_smoosh_meta[frame];


            
            drawImage(g, img, x + smoosh[0], y + (smoosh[1]), smoosh[4], smoosh[5], smoosh[2], smoosh[3], 0);


            
        } else {
            // Strip frames sit side by side, so frame n starts at n times the frame width.
            drawImage(g, img, x, y, frame * m_frameSize, 0, m_frameSize, height, align);
        }
    }

    public void draw(Graphics g, int x, int y, int w, int h, int frame, int align) {
        Image img = FS.getImageRaw(m_resId);
        if (img == null) {
            return;
        }

        if (m_numFrames == 1 && m_slice == null) {
            try {
                // The single-frame path draws the w x h region from the image's top left.
                drawImage(g, img, x, y, 0, 0, w, h, align);
            } catch (Throwable t) {
                t.printStackTrace();

            }
        } else if (m_slice != null) {
            if ((align & Graphics.HCENTER) != 0) {
                x -= m_frameSize / 2;
            } else if ((align & Graphics.RIGHT) != 0) {
                x -= m_frameSize;
            }
            if ((align & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((align & Graphics.BOTTOM) != 0) {
                y -= height;
            }



            int[] smoosh = m_slice.m_smoosh_meta[frame];
           


            // The caller's w and h replace the slice frame's stored size.
            drawImage(g, img, x + smoosh[0], y + (smoosh[1]), smoosh[4], smoosh[5], w,h, 0);
            


        }
    
    }
    /**
     * Use the default animation to draw the bitmap
     */
    public void draw(Graphics g, int x, int y, int align) {
        if (m_anim == null) {
            draw(g, x, y, 0, align);
        } else {
            draw(g, x, y, m_anim.getFrame(), align);
        }
    }

    /**
     * Draw a frame of the image mirrored horizontally
     */
    public void drawFlipped(Graphics g, int x, int y, int frame, int align) {
        // don't allow frames out of range
        if (frame < 0) {

            return;
        } else if (frame >= m_numFrames) {

            return;
        }

        Image img = FS.getImageRaw(m_resId);
        if (img == null) {
            return;
        }
        if (m_numFrames == 1 && m_slice == null) {
            try {
                // With a single unsliced frame, m_frameSize is the full image width, so the whole
                // image is mirrored.
                DashImage.drawRegion(g, img, 0, 0, m_frameSize, height, Sprite.TRANS_MIRROR, x, y, align);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (m_slice != null) {
           
            if ((align & Graphics.HCENTER) != 0) {
                x -= m_frameSize / 2;
            } else if ((align & Graphics.RIGHT) != 0) {
                x -= m_frameSize;
            }
            if ((align & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((align & Graphics.BOTTOM) != 0) {
                y -= height;
            }


            int[] smoosh = m_slice.m_smoosh_meta[frame];
            drawImageFlipped(g, img, x + smoosh[0], y + (smoosh[1]), smoosh[4], smoosh[5], smoosh[2], smoosh[3], 0);
        } else {
            drawImageFlipped(g, img, x, y, frame * m_frameSize, 0, m_frameSize, height, align);
        }
    }

    /**
     * get the number of frames this image has
     */
    public int getNumFrames() {
        return m_numFrames;
    }

    /**
     * Get the width of one individual frame (NOT the whole image)
     */
    public int getWidth() {
        return m_frameSize;
    }

    /**
     * Get the height of one individual frame
     */
    public int getHeight() {
        return height;
    }

    /**
     * Draws a transformed region of an image.
     */
    public static void drawRegion(Graphics g, Image i, int srcX, int srcY, int w, int h, int trans, int destX, int destY, int anchor) {
        g.drawRegion(i, srcX, srcY, w, h, trans, destX, destY, anchor);
    }
}
