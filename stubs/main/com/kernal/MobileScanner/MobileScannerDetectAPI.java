/*
 * Stand-in for the scanner vendor's native scanning library (com.kernal.MobileScanner), which
 * cannot be had: a small Java replacement with only the members the app calls. It finds a light
 * page on a darker background (Otsu threshold, largest light region, its extreme points as
 * corners), straightens it with a perspective warp, enhances it, tells JPEG from other formats and
 * keeps the crop editor's points. Text recognition hands on to the tesseract command (eng +
 * chi_sim). Its state is static, shared by all instances like a native library's. It makes no
 * licence key or file and does no licence check.
 */
package com.kernal.MobileScanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MobileScannerDetectAPI {

    /** Image the points belong to (last PerspectiveTransformGeneral) and its size. */
    private static String srcPath;
    private static int srcW, srcH;
    /** Detected points and current points (in the current orientation), 8 each, clockwise from top left. */
    private static int[] detX = new int[8], detY = new int[8];
    private static int[] curX = new int[8], curY = new int[8];
    /** Quarter turns clockwise of the current orientation. */
    private static int turns;
    private static int regX, regY, regW, regH;
    private static int held = -1, lastX, lastY;

    public int InitDetectKernalDll(String folder, Context context, String authMode) {
        return 0;
    }

    public int FreeDetectKernalDll() {
        return 0;
    }

    public String MobileScannerGetVersion() {
        return "stand-in";
    }

    /** 0 for a JPEG file, 1 for another format (PNG...) that must be rewritten as JPEG, -1 when unreadable. */
    public int MobileScannerJudgeImage(String path) {
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) < 3) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        return ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) ? 0 : 1;
    }

    /** Bounds for moved points, in image pixels of the unrotated image. */
    public int MobileScannerSetTouchRegion(int x, int y, int w, int h) {
        regX = x;
        regY = y;
        regW = w;
        regH = h;
        return 0;
    }

    /**
     * Finds the page in src, fills xs/ys with its 8 points and makes them the current points; with
     * a non-empty dst writes the straightened page there as JPEG. Returns 0 when a page was found,
     * 1 when the whole image was taken, -1 when src cannot be read or dst cannot be written.
     */
    public int MobileScannerPerspectiveTransformGeneral(String src, String dst, int[] xs, int[] ys) {
        Bitmap bmp = BitmapFactory.decodeFile(src);
        if (bmp == null) {
            return -1;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        bmp.recycle();
        int s = Math.max(1, Math.max(w, h) / 600);
        int[] c = findPage(shrink(px, true, w, h, s), w / s, h / s, 0.05f);
        int ret = 0;
        if (c == null) {
            c = new int[]{0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1};
            ret = 1;
        } else {
            for (int i = 0; i < 8; i++) {
                c[i] = Math.min(c[i] * s + s / 2, (i % 2 == 0 ? w : h) - 1);
            }
        }
        srcPath = src;
        srcW = w;
        srcH = h;
        turns = 0;
        held = -1;
        fill(c, detX, detY);
        fill(c, curX, curY);
        System.arraycopy(detX, 0, xs, 0, 8);
        System.arraycopy(detY, 0, ys, 0, 8);
        if (dst != null && dst.length() > 0 && !warp(px, w, h, detX, detY, dst)) {
            return -1;
        }
        return ret;
    }

    /**
     * action 0 picks the point (corner or edge centre) nearest to (x, y), 2 drags it, 1 drags and
     * lets it go. A corner follows the touch; an edge moves along its normal. outX/outY get all 8
     * current points, focusState[0] 1 while the outline is convex (else 0), prevState[0] the held
     * point's index (-1 none, -2 after a release). Returns 0 when points moved, 1 on a pick, -1
     * when no point is held.
     */
    public int MobileScannerMoveLineCorner(int action, int x, int y, int[] outX, int[] outY, int[] focusState, int[] prevState) {
        System.arraycopy(curX, 0, outX, 0, 8);
        System.arraycopy(curY, 0, outY, 0, 8);
        if (action == 0) {
            int w = turns % 2 == 0 ? srcW : srcH, h = turns % 2 == 0 ? srcH : srcW;
            long best = (long) Math.max(w, h) * Math.max(w, h) / 64;
            held = -1;
            for (int i = 0; i < 8; i++) {
                long d = (long) (curX[i] - x) * (curX[i] - x) + (long) (curY[i] - y) * (curY[i] - y);
                if (d <= best) {
                    best = d;
                    held = i;
                }
            }
            lastX = x;
            lastY = y;
            prevState[0] = held;
            return held < 0 ? -1 : 1;
        }
        if (held < 0) {
            prevState[0] = action == 1 ? -2 : -1;
            return -1;
        }
        boolean odd = turns % 2 == 1;
        int rx = odd ? regY : regX, ry = odd ? regX : regY, rw = odd ? regH : regW, rh = odd ? regW : regH;
        x = Math.max(rx, Math.min(x, rx + rw));
        y = Math.max(ry, Math.min(y, ry + rh));
        if (held % 2 == 0) {
            curX[held] = x;
            curY[held] = y;
        } else {
            int a = held - 1, b = (held + 1) % 8;
            double ex = curX[b] - curX[a], ey = curY[b] - curY[a], len = Math.hypot(ex, ey);
            double d = len > 0 ? ((x - lastX) * -ey + (y - lastY) * ex) / len : 0;
            int dx = (int) Math.round(d * -ey / len), dy = (int) Math.round(d * ex / len);
            // A move under a pixel is kept for the next event.
            if (dx != 0 || dy != 0) {
                curX[a] += dx;
                curY[a] += dy;
                curX[b] += dx;
                curY[b] += dy;
                lastX = x;
                lastY = y;
            }
        }
        middles(curX, curY);
        focusState[0] = convex(curX, curY) ? 1 : 0;
        System.arraycopy(curX, 0, outX, 0, 8);
        System.arraycopy(curY, 0, outY, 0, 8);
        prevState[0] = held;
        if (action == 1) {
            held = -1;
            prevState[0] = -2;
        }
        return 0;
    }

    /**
     * Turns the current points by angle (90 clockwise, -90 counter-clockwise) in a w x h image
     * (the size before the turn), renumbers them from the new top left, keeps them as the current
     * points and copies them to outX/outY. Returns 0, -1 for another angle.
     */
    public int MobileScannerGetRotateImagePoints(int w, int h, int[] outX, int[] outY, int angle) {
        if (angle != 90 && angle != -90) {
            return -1;
        }
        int[] nx = new int[8], ny = new int[8];
        for (int i = 0; i < 8; i++) {
            int j = angle == 90 ? (i + 6) % 8 : (i + 2) % 8;
            nx[i] = angle == 90 ? h - 1 - curY[j] : curY[j];
            ny[i] = angle == 90 ? curX[j] : w - 1 - curX[j];
        }
        curX = nx;
        curY = ny;
        turns = (turns + (angle == 90 ? 1 : 3)) % 4;
        System.arraycopy(curX, 0, outX, 0, 8);
        System.arraycopy(curY, 0, outY, 0, 8);
        return 0;
    }

    /** Gives back the detected points, turned to the current orientation, and makes them current. Returns 0. */
    public int MobileScannerRecoverRotateImagePoints(int[] outX, int[] outY) {
        curX = detX.clone();
        curY = detY.clone();
        int t = turns, w = srcW, h = srcH;
        turns = 0;
        for (int i = 0; i < t; i++) {
            MobileScannerGetRotateImagePoints(w, h, outX, outY, 90);
            int k = w;
            w = h;
            h = k;
        }
        System.arraycopy(curX, 0, outX, 0, 8);
        System.arraycopy(curY, 0, outY, 0, 8);
        return 0;
    }

    /**
     * Writes the straightened crop of the current points (upright in the current orientation) to
     * dst as JPEG in one step and sets status[0] = 1; the points then count as unrotated again, as
     * the editor shows the image after a crop. Returns 0, -1 when it could not be written.
     */
    public int MobileScannerGetCropImages(String dst, int[] status) {
        status[0] = 1;
        Bitmap bmp = srcPath == null ? null : BitmapFactory.decodeFile(srcPath);
        if (bmp == null) {
            return -1;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        bmp.recycle();
        // Back to the unrotated image: (4 - turns) more clockwise quarter turns.
        int[] x = curX.clone(), y = curY.clone();
        int cw = turns % 2 == 0 ? w : h, ch = turns % 2 == 0 ? h : w;
        for (int t = turns; t % 4 != 0; t++) {
            for (int i = 0; i < 8; i++) {
                int k = x[i];
                x[i] = ch - 1 - y[i];
                y[i] = k;
            }
            int k = cw;
            cw = ch;
            ch = k;
        }
        // Renumbered from the unrotated top left: each clockwise turn shifts the indices by 6.
        int q = (4 - turns) % 4;
        for (int i = 0; i < 8; i++) {
            curX[i] = x[(i + 6 * q) % 8];
            curY[i] = y[(i + 6 * q) % 8];
        }
        turns = 0;
        return warp(px, w, h, x, y, dst) ? 0 : -1;
    }

    /**
     * Enhances src into dst (JPEG). mode 1 enhance (contrast stretch, colours kept), 2 sharpen,
     * 3 black and white (local threshold), 4 auto (levels stretched per channel), 5 grey. Returns
     * 0, -1 for another mode or an unreadable/unwritable file.
     */
    public int MobileScannerImageEnhance(String src, String dst, int mode) {
        Bitmap bmp = mode < 1 || mode > 5 ? null : BitmapFactory.decodeFile(src);
        if (bmp == null) {
            return -1;
        }
        int w = bmp.getWidth(), h = bmp.getHeight(), n = w * h;
        int[] px = new int[n], out = new int[n];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        bmp.recycle();
        if (mode == 1 || mode == 4) {
            int[][] lut = new int[3][];
            for (int c = 0; c < 3; c++) {
                if (mode == 1 && c > 0) {
                    lut[c] = lut[0];
                    continue;
                }
                int[] hist = new int[256];
                for (int p : px) {
                    hist[mode == 1 ? grey(p) : (p >> (16 - 8 * c)) & 0xff]++;
                }
                lut[c] = stretch(hist, n);
            }
            for (int i = 0; i < n; i++) {
                int p = px[i];
                out[i] = rgb(lut[0][(p >> 16) & 0xff], lut[1][(p >> 8) & 0xff], lut[2][p & 0xff]);
            }
        } else if (mode == 2) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] v = new int[3];
                    for (int c = 0; c < 3; c++) {
                        int sh = 16 - 8 * c;
                        v[c] = 5 * ((px[y * w + x] >> sh) & 0xff)
                                - ((px[y * w + Math.max(x - 1, 0)] >> sh) & 0xff) - ((px[y * w + Math.min(x + 1, w - 1)] >> sh) & 0xff)
                                - ((px[Math.max(y - 1, 0) * w + x] >> sh) & 0xff) - ((px[Math.min(y + 1, h - 1) * w + x] >> sh) & 0xff);
                    }
                    out[y * w + x] = rgb(v[0], v[1], v[2]);
                }
            }
        } else if (mode == 3) {
            // Black where a pixel is clearly darker than the mean of its neighbourhood.
            long[] sum = new long[(w + 1) * (h + 1)];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    sum[(y + 1) * (w + 1) + x + 1] = grey(px[y * w + x]) + sum[y * (w + 1) + x + 1] + sum[(y + 1) * (w + 1) + x] - sum[y * (w + 1) + x];
                }
            }
            int r = Math.max(4, Math.min(w, h) / 32);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int x0 = Math.max(x - r, 0), x1 = Math.min(x + r + 1, w), y0 = Math.max(y - r, 0), y1 = Math.min(y + r + 1, h);
                    long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                    int mean = (int) (s / ((x1 - x0) * (y1 - y0)));
                    int v = grey(px[y * w + x]) < mean - 10 ? 0 : 255;
                    out[y * w + x] = rgb(v, v, v);
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                int v = grey(px[i]);
                out[i] = rgb(v, v, v);
            }
        }
        return save(out, w, h, dst) ? 0 : -1;
    }

    /** Runs `tesseract path stdout -l eng+chi_sim`; returns its text ("" on failure) and sets status[0] to its exit code. */
    public String MobileScannerImageRecognize(String path, int[] status) {
        try {
            ProcessBuilder pb = new ProcessBuilder("tesseract", path, "stdout", "-l", "eng+chi_sim");
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process p = pb.start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            InputStream in = p.getInputStream();
            while ((len = in.read(buf)) > 0) {
                text.write(buf, 0, len);
            }
            status[0] = p.waitFor();
            return status[0] == 0 ? text.toString("UTF-8").trim() : "";
        } catch (Exception e) {
            status[0] = -1;
            return "";
        }
    }

    /**
     * Looks for a page in an NV21 preview frame (w x h) covering at least minPercent of it. The
     * corners go to x/y in frame pixels (x across w, y across h), ordered top left, top right,
     * bottom left, bottom right as the preview shows the frame, turned 90 degrees clockwise.
     * Returns 1013 when a page is there, 0 (corners 0) when not.
     */
    public int MobileScannerDetectEdgeCornesNV21(byte[] data, int w, int h, int minPercent, int[] x, int[] y) {
        int[] lum = new int[w * h];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = data[i] & 0xff;
        }
        int s = Math.max(1, Math.max(w, h) / 320);
        int[] c = findPage(shrink(lum, false, w, h, s), w / s, h / s, minPercent / 100f);
        if (c == null) {
            for (int i = 0; i < 4; i++) {
                x[i] = 0;
                y[i] = 0;
            }
            return 0;
        }
        // Shown top left, top right, bottom left, bottom right are the frame's bottom left, top
        // left, bottom right, top right.
        int[] from = {3, 0, 2, 1};
        for (int i = 0; i < 4; i++) {
            x[i] = c[2 * from[i]] * s + s / 2;
            y[i] = c[2 * from[i] + 1] * s + s / 2;
        }
        return 1013;
    }

    /**
     * Scales the preview corners of DetectEdgeCornesNV21 (preview w x h, shown turned) onto the
     * photo at picPath and fills its 8 points; corners all 0 give the whole photo. Returns 0, -1
     * when the photo cannot be read.
     */
    public int GetCameraImgPointsFromNV21Corners(String picPath, int w, int h, int[] x, int[] y, int[] outX, int[] outY) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, o);
        int pw = o.outWidth, ph = o.outHeight;
        if (pw <= 0 || ph <= 0) {
            return -1;
        }
        int[] c = {0, 0, pw - 1, 0, pw - 1, ph - 1, 0, ph - 1};
        if (x[0] != 0 || x[1] != 0 || x[2] != 0 || x[3] != 0) {
            int[] order = {0, 1, 3, 2};
            for (int i = 0; i < 4; i++) {
                c[2 * i] = Math.min(pw - 1, Math.max(0, Math.round((h - 1 - y[order[i]]) * (float) pw / h)));
                c[2 * i + 1] = Math.min(ph - 1, Math.max(0, Math.round(x[order[i]] * (float) ph / w)));
            }
        }
        fill(c, outX, outY);
        return 0;
    }

    // ---- helpers ----

    private static int grey(int p) {
        return (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | (Math.max(0, Math.min(255, r)) << 16) | (Math.max(0, Math.min(255, g)) << 8) | Math.max(0, Math.min(255, b));
    }

    /** Linear map taking the 1st..99th percentile of hist to 0..255. */
    private static int[] stretch(int[] hist, int n) {
        int lo = 0, hi = 255, acc = 0;
        while (lo < 255 && (acc += hist[lo]) < n / 100) {
            lo++;
        }
        acc = 0;
        while (hi > 0 && (acc += hist[hi]) < n / 100) {
            hi--;
        }
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = hi > lo ? Math.max(0, Math.min(255, (i - lo) * 255 / (hi - lo))) : i;
        }
        return lut;
    }

    /** Mean grey of each s x s block. */
    static int[] shrink(int[] px, boolean argb, int w, int h, int s) {
        int sw = w / s, sh = h / s;
        int[] out = new int[sw * sh];
        for (int y = 0; y < sh * s; y++) {
            for (int x = 0; x < sw * s; x++) {
                out[(y / s) * sw + x / s] += argb ? grey(px[y * w + x]) : px[y * w + x];
            }
        }
        for (int i = 0; i < out.length; i++) {
            out[i] /= s * s;
        }
        return out;
    }

    /**
     * The page as the largest region lighter than the Otsu threshold, when it stands out from the
     * rest (means 50 apart) and covers minFrac..98% of the image. Returns its corners (top left, top
     * right, bottom right, bottom left as x, y pairs), or null.
     */
    static int[] findPage(int[] g, int w, int h, float minFrac) {
        int n = w * h;
        int[] hist = new int[256];
        long total = 0;
        for (int v : g) {
            hist[v]++;
            total += v;
        }
        long sumB = 0;
        int countB = 0, t = 0;
        double best = -1, gap = 0;
        for (int i = 0; i < 255; i++) {
            countB += hist[i];
            sumB += (long) i * hist[i];
            if (countB == 0 || countB == n) {
                continue;
            }
            double mB = (double) sumB / countB, mF = (double) (total - sumB) / (n - countB);
            double between = (double) countB * (n - countB) * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                t = i;
                gap = mF - mB;
            }
        }
        if (gap < 50) {
            return null;
        }
        int[] label = new int[n], queue = new int[n];
        int bestLabel = 0, bestSize = 0, next = 0;
        for (int i = 0; i < n; i++) {
            if (g[i] <= t || label[i] != 0) {
                continue;
            }
            next++;
            int head = 0, tail = 0;
            queue[tail++] = i;
            label[i] = next;
            while (head < tail) {
                int p = queue[head++], px = p % w, py = p / w;
                int[] nb = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : nb) {
                    if (q >= 0 && label[q] == 0 && g[q] > t) {
                        label[q] = next;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > bestSize) {
                bestSize = tail;
                bestLabel = next;
            }
        }
        if (bestSize < minFrac * n || bestSize > 0.98f * n) {
            return null;
        }
        // Extreme points: top left minimises x + y, top right maximises x - y, and so on.
        int[] c = new int[8];
        int[] score = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        for (int i = 0; i < n; i++) {
            if (label[i] != bestLabel) {
                continue;
            }
            int x = i % w, y = i / w;
            int[] v = {x + y, x - y, x + y, x - y};
            for (int k = 0; k < 4; k++) {
                if (k % 3 == 0 ? v[k] < score[k] : v[k] > score[k]) {
                    score[k] = v[k];
                    c[2 * k] = x;
                    c[2 * k + 1] = y;
                }
            }
        }
        return c;
    }

    /** Corners (TL, TR, BR, BL pairs) to the 8 points: corners at even indices, edge centres at odd. */
    private static void fill(int[] c, int[] xs, int[] ys) {
        for (int i = 0; i < 4; i++) {
            xs[2 * i] = c[2 * i];
            ys[2 * i] = c[2 * i + 1];
        }
        middles(xs, ys);
    }

    private static void middles(int[] xs, int[] ys) {
        for (int i = 1; i < 8; i += 2) {
            xs[i] = (xs[i - 1] + xs[(i + 1) % 8]) / 2;
            ys[i] = (ys[i - 1] + ys[(i + 1) % 8]) / 2;
        }
    }

    private static boolean convex(int[] xs, int[] ys) {
        for (int i = 0; i < 8; i += 2) {
            int a = (i + 2) % 8, b = (i + 4) % 8;
            long cross = (long) (xs[a] - xs[i]) * (ys[b] - ys[a]) - (long) (ys[a] - ys[i]) * (xs[b] - xs[a]);
            if (cross <= 0) {
                return false;
            }
        }
        return true;
    }

    /** Straightens the quadrilateral of points 0, 2, 4, 6 of the w x h image px into a rectangle written to dst. */
    static boolean warp(int[] px, int w, int h, int[] xs, int[] ys, String dst) {
        int ow = (int) Math.round(Math.max(Math.hypot(xs[2] - xs[0], ys[2] - ys[0]), Math.hypot(xs[4] - xs[6], ys[4] - ys[6])));
        int oh = (int) Math.round(Math.max(Math.hypot(xs[6] - xs[0], ys[6] - ys[0]), Math.hypot(xs[4] - xs[2], ys[4] - ys[2])));
        ow = Math.max(ow, 1);
        oh = Math.max(oh, 1);
        double[] m = homography(new double[]{0, 0, ow - 1, 0, ow - 1, oh - 1, 0, oh - 1},
                new double[]{xs[0], ys[0], xs[2], ys[2], xs[4], ys[4], xs[6], ys[6]});
        int[] out = new int[ow * oh];
        for (int v = 0; v < oh; v++) {
            for (int u = 0; u < ow; u++) {
                double d = m[6] * u + m[7] * v + 1;
                double sx = Math.max(0, Math.min(w - 1, (m[0] * u + m[1] * v + m[2]) / d));
                double sy = Math.max(0, Math.min(h - 1, (m[3] * u + m[4] * v + m[5]) / d));
                int x0 = (int) sx, y0 = (int) sy, x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
                double fx = sx - x0, fy = sy - y0;
                int[] ch = new int[3];
                for (int c = 0; c < 3; c++) {
                    int sh = 16 - 8 * c;
                    double top = ((px[y0 * w + x0] >> sh) & 0xff) * (1 - fx) + ((px[y0 * w + x1] >> sh) & 0xff) * fx;
                    double bottom = ((px[y1 * w + x0] >> sh) & 0xff) * (1 - fx) + ((px[y1 * w + x1] >> sh) & 0xff) * fx;
                    ch[c] = (int) Math.round(top * (1 - fy) + bottom * fy);
                }
                out[v * ow + u] = rgb(ch[0], ch[1], ch[2]);
            }
        }
        return save(out, ow, oh, dst);
    }

    /** The 8 coefficients taking each point (from[2i], from[2i+1]) to (to[2i], to[2i+1]), by Gaussian elimination. */
    static double[] homography(double[] from, double[] to) {
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double u = from[2 * i], v = from[2 * i + 1], x = to[2 * i], y = to[2 * i + 1];
            a[2 * i] = new double[]{u, v, 1, 0, 0, 0, -u * x, -v * x, x};
            a[2 * i + 1] = new double[]{0, 0, 0, u, v, 1, -u * y, -v * y, y};
        }
        for (int col = 0; col < 8; col++) {
            int piv = col;
            for (int r = col + 1; r < 8; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[piv][col])) {
                    piv = r;
                }
            }
            double[] tmp = a[col];
            a[col] = a[piv];
            a[piv] = tmp;
            for (int r = 0; r < 8; r++) {
                if (r != col && a[col][col] != 0) {
                    double f = a[r][col] / a[col][col];
                    for (int k = col; k < 9; k++) {
                        a[r][k] -= f * a[col][k];
                    }
                }
            }
        }
        double[] m = new double[8];
        for (int i = 0; i < 8; i++) {
            m[i] = a[i][i] == 0 ? 0 : a[i][8] / a[i][i];
        }
        return m;
    }

    private static boolean save(int[] px, int w, int h, String dst) {
        Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(dst)) {
            return out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            return false;
        } finally {
            out.recycle();
        }
    }
}
