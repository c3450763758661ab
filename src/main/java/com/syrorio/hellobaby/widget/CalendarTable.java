/*
 * Fills a grid of calendar cells from a content provider: CustomTable walks rows and columns,
 * while this subclass returns TableRows that already exist in the layout and inflates a cell only
 * when a column has no child yet. fillView then shows either a week label or a day whose
 * background depends on the date. Each cell's date area carries its content as a tag and shares
 * one click listener, so the listener can read which week or day was tapped.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.YunCalendarDay;
import com.syrorio.hellobaby.bean.YunCalendarWeek;

public class CalendarTable extends CustomTable
{
	private LayoutInflater inflater;
	private Context context;
	private View.OnClickListener listener;

	public CalendarTable(Context context, TableLayout layout,
			TableContentProvider provider, View.OnClickListener listener)
	{
		super(layout, provider);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public TableRow getTableRow(TableLayout layout, int rowPosition)
	{
		// Rows are never created here. A row index past the layout's children returns null, so the
		// layout must already hold one TableRow for each provider row.
		int childCount = layout.getChildCount();
		if (rowPosition >= childCount)
			return null;
		else
			return (TableRow) layout.getChildAt(rowPosition);
	}

	@Override
	public View getView(TableRow row, int rowPosition, Object rowContent)
	{
		int cellCount = row.getChildCount();
		View cell;
		// rowPosition is the column index here. Inflating with the row as parent adds the cell as
		// the row's last child, so getChildAt(rowPosition) finds it only when columns are filled
		// in order. For example, a row holding 2 cells that is asked for column 2 gains a third
		// child at index 2.
		if (rowPosition >= cellCount)
		{
			inflater.inflate(R.layout.yun_calendar_page_item_table_cell, row);
			cell = row.getChildAt(rowPosition);
		} else
			cell = row.getChildAt(rowPosition);
		fillView(cell, rowContent);
		return cell;
	}

	private void fillView(View cell, Object rowContent)
	{
		TextView weekText, dayText, yearText;
		ImageView weekImage;
		View dateAreaView, noBorderDateAreaView;

		weekText = (TextView) cell
				.findViewById(R.id.yun_calendar_table_cell_week_text);
		weekImage = (ImageView) cell
				.findViewById(R.id.yun_calendar_table_cell_week_image);
		dateAreaView = cell
				.findViewById(R.id.yun_calendar_table_cell_day_text_area);
		noBorderDateAreaView = cell
				.findViewById(R.id.yun_calendar_table_cell_no_border);
		dayText = (TextView) cell
				.findViewById(R.id.yun_calendar_table_cell_date_of_day_text);
		yearText = (TextView) cell
				.findViewById(R.id.yun_calendar_table_cell_year_of_day_text);

		if (rowContent instanceof YunCalendarWeek)
		{
			YunCalendarWeek yunCalendarWeek = (YunCalendarWeek) rowContent;
			weekText.setVisibility(View.VISIBLE);
			dateAreaView.setVisibility(View.INVISIBLE);
			weekText.setText(yunCalendarWeek.toPrintFormat());
			// The week image shows only for weeks 1 through 41 inclusive: week 41 shows it, while
			// week 0 or week 42 hides it.
			if (yunCalendarWeek.getWeek() >= 1
					&& yunCalendarWeek.getWeek() <= 41)
				weekImage.setVisibility(View.VISIBLE);
			else
				weekImage.setVisibility(View.INVISIBLE);

		} else if (rowContent instanceof YunCalendarDay)
		{
			YunCalendarDay yunCalendarDay = (YunCalendarDay) rowContent;
			dateAreaView.setVisibility(View.VISIBLE);
			weekText.setVisibility(View.INVISIBLE);
			weekImage.setVisibility(View.INVISIBLE);
			dayText.setText(yunCalendarDay.toPrintFormat());
			yearText.setText(yunCalendarDay.getYear() + "");

			// Backgrounds are chosen in this order: today, an exact millisecond match with the
			// user's current day, is blue; earlier days are gray; a later birth day is orange; any
			// other later day is white. A birth day that is already past stays gray.
			if (yunCalendarDay.getDateTime() == Globe.globe.user
					.getCurrentDayMills())
				noBorderDateAreaView.setBackgroundColor(context.getResources()
						.getColor(R.color.blue_with_text));
			else if (yunCalendarDay.getDateTime() < Globe.globe.user
					.getCurrentDayMills())
				noBorderDateAreaView.setBackgroundColor(context.getResources()
						.getColor(R.color.gray_with_text));
			else if (yunCalendarDay.isBirthDay())
				noBorderDateAreaView.setBackgroundColor(context.getResources()
						.getColor(R.color.orange_with_text));
			else
				noBorderDateAreaView.setBackgroundColor(context.getResources()
						.getColor(R.color.white_with_text));
		}

		// The tag is set for either content type, and for any other content the listener is still
		// attached, so the click handler must check the tag's type.
		noBorderDateAreaView.setTag(rowContent);
		noBorderDateAreaView.setOnClickListener(listener);
	}
}
