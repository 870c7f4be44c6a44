/*
 * Shows a short, centered toast built from the custom_toast layout, with the message in its text
 * view. Constructing either variant displays it at once, so no show() call is needed.
 */
package br.com.garvelor.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garvelor.bar_e_restaurante.R;

public class ToastMessage extends Toast {
    private View view;
    private TextView txvToastMessage;
    private String message;


    public ToastMessage(Context context, String mensagem, int cor) {
        super(context);
        // Inflating with a null parent drops the root's layout parameters from the XML.
        view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        LinearLayout containerToastMessage = view.findViewById(R.id.containerToastMessage);
        // Tints the container background with the given color int; the two-argument constructor
        // skips this and keeps the layout's own background.
        containerToastMessage.setBackgroundTintList(ColorStateList.valueOf(cor));
        txvToastMessage = view.findViewById(R.id.txvToastMessage);
        txvToastMessage.setText(mensagem);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        show();
    }

    public ToastMessage(Context context, String mensagem) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        txvToastMessage = view.findViewById(R.id.txvToastMessage);
        txvToastMessage.setText(mensagem);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        show();
    }
}
