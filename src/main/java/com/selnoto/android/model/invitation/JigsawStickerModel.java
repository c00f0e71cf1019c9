/*
 * Holds the editing state of one sticker placed on a jigsaw page. That state covers the bitmaps
 * for the sticker body and its delete and control handles, or an android.graphics.Movie for GIF
 * stickers, a Matrix transform, and arrays of source and mapped points. setSrcPs must run before
 * any method that reads dstPs. getMovieMatrix is the one method here that remaps dstPs from
 * matrix. getCenterXRatio, getCenterYRatio and getResultDegree then read indices 4, 5, 8 and 9, so
 * the arrays need at least ten floats. Most other members are plain state that callers read and
 * write.
 */
package com.selnoto.android.model.invitation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Point;

public class JigsawStickerModel {

	public int getStickerId() {
		return stickerId;
	}

	public void setStickerId(int stickerId) {
		this.stickerId = stickerId;
	}

	public boolean isEditNew() {
		return isEditNew;
	}

	public void setEditNew(boolean isEditNew) {
		this.isEditNew = isEditNew;
	}

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public float getInitCenterX() {
		return initCenterX;
	}

	public float getInitCenterY() {
		return initCenterY;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Divides the mapped x at index 8 by the view width. For example, 150 over a width of 300
	 * gives 0.5. A width of 0 gives Infinity or NaN through float division rather than an
	 * exception.
	 */
	public float getCenterXRatio(){
		return this.dstPs[8]/this.stickerViewWidth;
	}

	public float getCenterYRatio(){
		return this.dstPs[9]/this.stickerViewHeight;
	}
	
	
	public void setStickerViewWidth(int stickerViewWidth) {
		this.stickerViewWidth = stickerViewWidth;
	}

	public void setStickerViewHeight(int stickerViewHeight) {
		this.stickerViewHeight = stickerViewHeight;
	}

	public int getStickerViewWidth() {
		return stickerViewWidth;
	}

	public int getStickerViewHeight() {
		return stickerViewHeight;
	}

	public int getInitRotate() {
		return initRotate;
	}

	public void setInitRotate(int initRotate) {
		this.initRotate = initRotate;
	}

	public void setInitCenterX(float initCenterX) {
		this.initCenterX = initCenterX;
	}

	public void setInitCenterY(float initCenterY) {
		this.initCenterY = initCenterY;
	}

	public long getStartGifTime() {
		return startGifTime;
	}

	public void setStartGifTime(long startGifTime) {
		this.startGifTime = startGifTime;
	}

	public android.graphics.Movie getmMovie() {
		return mMovie;
	}

	public void setInitDeltaDegree(int initDeltaDegree) {
		this.initDeltaDegree = initDeltaDegree;
	}

	public void setMovieScale(float movieScale) {
		this.movieScale = movieScale;
	}

	public int getCurrentCtrPoint() {
		return current_ctr;
	}

	public void setCurrentCtrPoint(int current_ctr) {
		this.current_ctr = current_ctr;
	}

	public float getAbsoluteScale() {
		return absoluteScale;
	}

	public void setAbsoluteScale(float absoluteScale) {
		this.absoluteScale = absoluteScale;
	}

	public int getLastOper() {
		return lastOper;
	}

	public void setLastOper(int lastOper) {
		this.lastOper = lastOper;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public float getDeltaX() {
		return deltaX;
	}

	public void setDeltaX(float deltaX) {
		this.deltaX = deltaX;
	}

	public float getDeltaY() {
		return deltaY;
	}

	public void setDeltaY(float deltaY) {
		this.deltaY = deltaY;
	}

	/**
	 * Returns the internal array itself, so a caller writing into it changes what the ratio and
	 * degree methods read.
	 */
	public float[] getDstPs() {
		return dstPs;
	}

	public float getDeltaScaleValue() {
		return deltaScaleValue;
	}

	public void setDeltaScaleValue(float deltaScaleValue) {
		this.deltaScaleValue = deltaScaleValue;
	}

	public boolean isGif() {
		return isGif;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public Matrix getMovieMatrix() {
		// Works on a copy, so the stored matrix keeps no movie scale.
		Matrix matrix = new Matrix();
		matrix.set(this.matrix);
		// Writes into dstPs as a side effect, using the unscaled copy, so the mapped points leave
		// movieScale out.
		matrix.mapPoints(dstPs, srcPs);
		// Scales about the first mapped point. With movieScale 2, every distance from that point
		// doubles.
		matrix.postScale(movieScale, movieScale, dstPs[0], dstPs[1]);
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Point getLastPoint() {
		return lastPoint;
	}

	public void setLastPoint(Point lastPoint) {
		this.lastPoint = lastPoint;
	}

	public Point getPrePivot() {
		return prePivot;
	}

	public void setPrePivot(Point prePivot) {
		this.prePivot = prePivot;
	}

	public Point getLastPivot() {
		return lastPivot;
	}

	public void setLastPivot(Point lastPivot) {
		this.lastPivot = lastPivot;
	}

	public float getDefaultDegree() {
		return defaultDegree;
	}

	public void setDefaultDegree(float defaultDegree) {
		this.defaultDegree = defaultDegree;
	}

	public float getPreDegree() {
		return preDegree;
	}

	public void setPreDegree(float preDegree) {
		this.preDegree = preDegree;
	}

	public float getLastDegree() {
		return lastDegree;
	}

	public void setLastDegree(float lastDegree) {
		this.lastDegree = lastDegree;
	}

	public float getResultDegree() {
		// Coordinates are truncated to int, so 100.9 becomes 100 before the angle is taken.
		final Point center = new Point((int) this.dstPs[8],
				(int) this.dstPs[9]);
		final Point realRightTop = new Point((int) this.dstPs[4],
				(int) this.dstPs[5]);
		// For example, a center at (100,100) and index 4-5 at (110,90) give atan2(-10,10) = -45
		// degrees. With initDeltaDegree -45 the result is 0.
		float degree = computeDegree(realRightTop, center);
		return degree - initDeltaDegree;
	}

	public Point getSymmetricPoint() {
		return symmetricPoint;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public Point getRightBottomPoint() {
		return rightBottomPoint;
	}

	public void setSrcPs(float[] srcPs) {
		this.srcPs = srcPs;
		// dstPs gets its own copy, so mapping into it never overwrites srcPs; srcPs itself is kept
		// by reference, not copied.
		this.dstPs = srcPs.clone();
	}

	public float[] getSrcPs() {
		return srcPs;
	}

	public Bitmap getMainBmp() {
		return mainBmp;
	}

	public Bitmap getDeleteBmp() {
		return deleteBmp;
	}

	public Bitmap getControlBmp() {
		return controlBmp;
	}

	public int getMainBmpWidth() {
		if (isGif) {
			// Width comes from the movie times movieScale, truncated; 201 × 1.5 = 301.5 gives 301.
			// In GIF mode a null mMovie throws here.
			return (int) (mMovie.width() * movieScale);
		} else {
			return mainBmp.getWidth();
		}
	}

	public int getMainBmpHeight() {
		if (isGif) {
			return (int) (mMovie.height() * movieScale);
		} else {
			return mainBmp.getHeight();
		}
	}

	public int getDeleteBmpWidth() {
		return deleteBmp.getWidth();
	}

	public int getDeleteBmpHeight() {
		return deleteBmp.getHeight();
	}

	public int getControlBmpWidth() {
		return controlBmp.getWidth();
	}

	public int getControlBmpHeight() {
		return controlBmp.getHeight();
	}

	private int stickerId;// 贴纸id
	private boolean isEditNew;// 是不是修改后的
	private boolean isChange;// 是不是因为修改产生的新贴纸
	private float initCenterX;// 初始中心点的X
	private float initCenterY;// 初始中心点Y
	private int initDeltaDegree;// 初始旋转角度
	private int initRotate;
	/**
	 * Public, and also exposed through getCurrentCtrPoint and setCurrentCtrPoint; both paths touch
	 * the same field.
	 */
	public int current_ctr;
	private int id;
	private float absoluteScale;
	public int lastOper;
	private int stickerViewWidth;
	private int stickerViewHeight;
	/**
	 * Package-private, so classes in this package can reach the arrays without setSrcPs and skip
	 * its copy into dstPs.
	 */
	float[] srcPs;
	float[] dstPs;
	private boolean isSelected;
	private boolean isDelete;
	private Matrix matrix;
	private Bitmap mainBmp, deleteBmp, controlBmp;
	private Point lastPoint;
	private Point prePivot, lastPivot;
	/**
	 * Created once and never replaced in this class; their getters return these same instances, so
	 * callers edit them in place.
	 */
	private Point symmetricPoint = new Point();
	private Point centerPoint = new Point();
	private Point rightBottomPoint = new Point();
	private float preDegree;
	private float defaultDegree;
	private float lastDegree;
	private float deltaX = 0;
	private float deltaY = 0;
	private float deltaScaleValue = 1;

	/**
	 * Leaves isGif false and mMovie null, so the size getters read mainBmp.
	 */
	public JigsawStickerModel(Bitmap mainBmp, Bitmap deleteBmp,
			Bitmap controlBmp) {
		this.absoluteScale = 1;
		this.lastOper = 3;
		this.current_ctr = -1;
		this.movieScale = 1;
		this.mainBmp = mainBmp;
		this.deleteBmp = deleteBmp;
		this.controlBmp = controlBmp;
	}

	public JigsawStickerModel(boolean isGIf, Movie mMovie, Bitmap mainBmp,
			Bitmap deleteBmp, Bitmap controlBmp) {
		this.absoluteScale = 1;
		this.lastOper = 3;
		this.current_ctr = -1;
		this.movieScale = 1;
		this.isGif = isGIf;
		this.mMovie = mMovie;
		this.mainBmp = mainBmp;
		this.deleteBmp = deleteBmp;
		this.controlBmp = controlBmp;
	}

	private android.graphics.Movie mMovie;
	private long startGifTime;
	private boolean isGif;
	/**
	 * Affects only the GIF size getters and getMovieMatrix; bitmap stickers ignore it.
	 */
	private float movieScale;

	private float computeDegree(final Point pointA, final Point pointB) {
		float tran_x = pointA.x - pointB.x;
		float tran_y = pointA.y - pointB.y;
		float degrees = 0;

		// atan2 gives -180 to 180 degrees. A point to the right of pointB gives 0, and one at +y
		// gives 90, which on Android's downward y axis is straight below.
		double angle = Math.atan2(tran_y, tran_x);

		degrees = (float) Math.toDegrees(angle);
		return degrees;
	}
}
