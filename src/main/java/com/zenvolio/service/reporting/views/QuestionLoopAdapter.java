/*
 * Lists a loop question's answers as rows, each with a text label and a remove button. How the
 * label is built depends on the question's selection model. updateItems replaces the whole list
 * through LoopAdapterRefresher on the UI thread.
 */
package com.zenvolio.service.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.service.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class QuestionLoopAdapter extends BaseAdapter
{
  final QuestionLoopActivity activity;
  /**
   * Package-visible so LoopAdapterRefresher can replace it; getCount and getItem read it directly.
   */
  List items;
  public QuestionLoopAdapter(QuestionLoopActivity activity, List items)
  {
    this.activity = activity;
    this.items = items;
  }
  public int getCount() {return items.size();}
  public Object getItem(int position) {return items.get(position);}
  public long getItemId(int position) {return position;}
  /**
   * Callers may call this from any thread, because the swap and the refresh are posted to the UI
   * thread.
   */
  public void updateItems(List items)
  {
    activity.runOnUiThread(new LoopAdapterRefresher(this, items));
  }
  @SuppressWarnings("unchecked")
  public View getView(int position, View convertView, ViewGroup parent)
  {
    RelativeLayout row = (RelativeLayout)
      ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.reporting_loopitem, null);

    Object answer = getItem(position);
    String label = "";
    int selection = activity.question.getSelectionModel();
    // Selection models 2 and 3 store a map of labels, models 0, 1 and 9 a plain string
    if((selection == 2)||(selection == 3))
    {
      Map lblMap = (Map) answer;
      int opt = 0;
      // Joins the map's values in iteration order with ", ", so values A and B give "A, B", and an
      // empty map gives an empty label.
      for(Iterator it = lblMap.values().iterator(); it.hasNext();)
      {
        label += (opt != 0 ? ", " : "") + ((String)it.next());
        opt++;
      }
    } else if((selection == 0)||(selection == 1)||(selection == 9))
    {
      // Any other selection model leaves the label empty.
      label = (String) answer;
    }
    ((TextView)row.findViewWithTag("questionText")).setText(label);

    Button removeViewButton = (Button)row.findViewWithTag("questionRemove");
    // The button carries its row position, so a click handler can tell which answer to remove.
    removeViewButton.setTag(Integer.valueOf(position));
    // Stops the button from taking focus, so the row itself gets focus.
    row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    return row;
  }
}
