/*
 * Modal dialog with a title, a message and up to two labelled buttons, all set through setters
 * before it is shown. onCreateView reads those fields once to fill the inflated layout. onClick
 * sends a button press to the matching listener and then dismisses. show adds the fragment with a
 * commit that tolerates state loss, in place of the base implementation.
 */
package kr.nortavo.thebodyshop.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.nortavo.thebodyshop.R;

import org.apache.commons.lang3.StringUtils;

public class TbsDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String content;

    private String positiveTitle;
    private String negativeTitle;
    View.OnClickListener btnPositiveOnClick;
    View.OnClickListener btnNegativeOnClick;

    TextView titleTextView;
    TextView contentTextView;

    Button btnPositive;
    Button btnNegative;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to run before the window's content is set, which happens after onCreateView returns.
        // Requesting a window feature after that throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a back press or a touch outside does not close it, and only the two
        // buttons dismiss it.
        setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_dialog, null, false);

        titleTextView = view.findViewById(R.id.dialog_title);
        contentTextView = view.findViewById(R.id.dialog_content);

        btnPositive = view.findViewById(R.id.dialog_btn_positive);
        btnNegative = view.findViewById(R.id.dialog_btn_negative);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        // Values are copied into the views only here, so setters called after the view exists do
        // not change what is displayed.
        titleTextView.setText(title);
        contentTextView.setText(content);

        // A button gets its label and becomes visible only when its text is non-empty. With null
        // or empty text it keeps the state defined in the layout.
        if (StringUtils.isNotEmpty(negativeTitle)) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeTitle);
        }

        if (StringUtils.isNotEmpty(positiveTitle)) {
            btnPositive.setText(positiveTitle);
            btnPositive.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setNegativeButton (String text, View.OnClickListener onClick) {
        this.negativeTitle = text;
        this.btnNegativeOnClick = onClick;
    }

    public void setPositiveButton (String text, View.OnClickListener onClick) {
        this.positiveTitle = text;
        this.btnPositiveOnClick = onClick;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dialog_btn_positive :
                // A null listener still leads to dismiss, so a button with a label but no listener
                // simply closes the dialog.
                if (btnPositiveOnClick != null)
                    btnPositiveOnClick.onClick(view);

                dismiss();

                break;

            case R.id.dialog_btn_negative :
                if (btnNegativeOnClick != null)
                    btnNegativeOnClick.onClick(view);

                dismiss();

                break;

        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // commitAllowingStateLoss lets the dialog be added after the activity has saved its
            // state. Any IllegalStateException is swallowed, so in that case nothing is shown and
            // the caller is not told.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {}
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
