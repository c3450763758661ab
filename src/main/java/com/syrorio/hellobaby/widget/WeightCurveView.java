/*
 * Draws a grid of square cells with two axis labels and a smooth curve through a list of points.
 * onLayout derives the cell size, grid size and origin from the view's width and height and
 * refills the points; onDraw then draws the grid lines outward from the first point, the labels,
 * and one cubic segment between each pair of neighbouring points.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WeightCurveView extends View {

	private int width, height;// 画视图画布的宽度和高度
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();
	private final int rowNum = 5;
	private final int clumNum = 12;
	private ArrayList<Point> points;

	private int deviation_x = 20;
	private int deviation_y = -20;
	private int startx;// 原点x
	private int starty;// 原点y
	
	private int latticeWidth;// 晶格宽度
	
	public WeightCurveView(Context context) {
		super(context);
		points = new ArrayList<Point>();
	}

	public WeightCurveView(Context context, AttributeSet attr) {
		super(context, attr);
		points = new ArrayList<Point>();

	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// init runs on every layout change and sets the four points again for the new size.
		if (changed == true) {
			width = this.getWidth();

			// With width 450 the cell is 30, the grid height 30*5+15 = 165, the grid width
			// 30*12+15 = 375, and the origin sits at x 30, one cell above the bottom edge.
			latticeWidth = width / 15;
			height = latticeWidth * rowNum +latticeWidth/2;// 晶格是正方形
			width = latticeWidth * clumNum +latticeWidth/2;
			starty = this.getHeight() - latticeWidth;
			startx = latticeWidth;
			deviation_x = latticeWidth;
			deviation_y = -latticeWidth;

			init();
		}
		System.out.println("left==" + left + "right==" + right + "top==" + top
				+ "bottom==" + bottom);
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE); // 设置非填充

		points.clear();
		// The first two points are the same origin, so the first curve segment has zero length;
		// the rest are fixed pixel offsets that do not scale with the cell size.
		points.add(new Point(startx, starty));
		points.add(new Point(startx, starty));
		points.add(new Point(startx + 100, starty - 100));
		points.add(new Point(startx + 300, starty - 200));
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 形状
		canvas.drawColor(0x00ADD8E6);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);

		for (int i = 0; i < clumNum; i++) {// 画竖线

			// Vertical lines step right by one cell from the origin and rise by the grid height.
			canvas.drawLine(points.get(0).x + deviation_x * i, points.get(0).y,
					points.get(0).x + deviation_x * i, points.get(0).y
							- height, paint);
		}

		for (int i = 0; i < rowNum; i++) { // 画横线

			canvas.drawLine(points.get(0).x,
					points.get(0).y + deviation_y * i, points.get(0).x + width,
					points.get(0).y + deviation_y * i, paint);

		}

		drawxyBz(canvas, "时间", width, points.get(0).y);// 画坐标x轴的标识
		drawxyBz(canvas, "体重", points.get(0).x, points.get(0).y + -height);// 画坐标y轴标识
		paint.setStrokeWidth(2);

		for (int i = 0; i < points.size() - 1; i++) {
			
			paint.setColor(Color.WHITE);
			path.moveTo(points.get(i).x, points.get(i).y);
			// Both control points sit at the horizontal midpoint, one at each end's height, so
			// each segment leaves and enters its points horizontally.
			path.cubicTo((points.get(i).x + points.get(i + 1).x) / 2,
					points.get(i).y, (points.get(i).x + points.get(i + 1).x) / 2,
					points.get(i + 1).y, points.get(i + 1).x,
					points.get(i + 1).y);
			canvas.drawPath(path, paint);
		}
	}
	
	// 画坐标标识
	private void drawxyBz(Canvas canvas, String text, int x, int y) {
		Paint txtp = new Paint();
		txtp.setTextSize(latticeWidth);// 设置字体大小
		txtp.setColor(Color.WHITE); // 设置字体颜色
		canvas.drawText(text, x, y, txtp);
	}

}
