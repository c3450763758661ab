/*
 * Keeps the registered IconWordButtons mutually exclusive: when one reports that it is checked,
 * every other checked button is set to unchecked. Unchecking a button never checks another, so it
 * is possible for none to be checked.
 */
package com.syrorio.hellobaby.widget;

import java.util.ArrayList;
import java.util.List;

public class IconWordButtonGroup
{
	// 按钮
	private List<IconWordButton> buttons = new ArrayList<IconWordButton>();

	/**
	 * 注册按钮
	 */
	public void registerButton(IconWordButton btn)
	{
		if (btn != null)
		{
			buttons.add(btn);
			btn.setGroup(this);
		}
	}

	/**
	 * 状态改变通知， 做出响应
	 */
	public void checkStateChanged(IconWordButton btn)
	{
		boolean checked = btn.isChecked();
		/**
		 * 选中, 其它设置为非选中
		 */
		if (checked)
		{
			synchronized (buttons)
			{
				for (IconWordButton i : buttons)
				{
					if (!i.equals(btn) && i.isChecked())
					{
						i.setChecked(false);
					}
				}
			}
		}
	}
}
