/*
 * Builds a dialog with a title, one entry field and one positive button from the dialog_custom
 * layout. Builder setters only store values. create() reads the title and button text once, so set
 * those first. The two listeners are read at each click, so they may still be set or changed
 * afterwards. A click calls the DialogInterface listener and then the OnDialogListener, each only
 * when non-null, and neither step dismisses the dialog.
 */
package h9c.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import h9c.com.creditcard.R;

/** 支付密码对话框 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private OnDialogListener onDialogListener;
        private EditText et_payCode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public void setOnDialogListener(OnDialogListener onDialogListener) {
            this.onDialogListener = onDialogListener;
        }

        /**
         * Works only after create(); before that et_payCode is null and this throws
         * NullPointerException. After several create() calls it reads the field of the last dialog
         * built.
         */
        public String getEditNumber() {
            return et_payCode.getText().toString();
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The title feature has to be dropped before setContentView below, since Android
            // refuses window features requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            et_payCode = (EditText) layout.findViewById(R.id.dialog_payCode);
            Button btn_positive = (Button) layout.findViewById(R.id.dialog_positive);
            btn_positive.setText(positiveButtonText);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (onDialogListener != null) {
                        // Hands over the whole inflated layout so the listener can look up the
                        // entry field or any other view itself.
                        onDialogListener.dialogListener("positive", layout, dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        public interface OnDialogListener {
            void dialogListener(String type, View view, DialogInterface dialog, int which);
        }
    }
}
