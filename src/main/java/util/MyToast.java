/*
 * A Toast that shows its text in the custom_toast layout: the constructor fixes the duration, and
 * each show(text) inflates a fresh layout, puts the text into its text_toast view, sets it as the
 * toast's view and shows it.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaro.escorpio2.R;

public class MyToast extends Toast
{
    private Context context;
    public MyToast(Context context, int duration)
    {
        super(context);
        this.context = context;
        this.setDuration(duration);
    }

    public void show(CharSequence text)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) layout.findViewById(R.id.text_toast);
        this.setView(layout);
        textView.setText(text);
        super.show();
    }
}
