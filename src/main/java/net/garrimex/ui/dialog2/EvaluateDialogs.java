/*
 * Runs a star-rating flow as bottom sheets. The rate sheet collects stars, and choosing stars
 * opens a suggestion sheet with selectable items and free text. A successful submit through the
 * caller's EvaluateCallback closes the open sheets and shows a thanks sheet. The single shared
 * instance keeps the rate and suggestion dialogs in fields so that the suggestion submit can close
 * both. It also keeps an evaluating flag that is raised when the rate sheet is shown and cleared
 * on dismissal or after a successful submit. The callback's boolean result decides whether the
 * flow advances: when it returns false, or the callback is null, the sheets stay open.
 */
package net.garrimex.ui.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.garrimex.R;
import net.garrimex.ui.adapter2.EmptyTextWatcher;
import net.garrimex.ui.adapter2.EvaluateSuggestAdapter;
import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.ui.widget.GarriMexEvaluateFinishButton;
import net.garrimex.ui.widget.FaqBottomSheetDialog;
import net.garrimex.util.DeviceHelper;

import org.json.JSONArray;

public class EvaluateDialogs {

    /**
     * Set true by showRateDialog and back to false by the dismiss listeners or a successful
     * submit; outside code reads it through getEvaluating.
     */
    private boolean evaluating = false; /* 满意度评价处理状态 */

    /**
     * Each show call replaces these fields, so the suggestion submit dismisses whichever rate
     * sheet was shown last.
     */
    private FaqBottomSheetDialog rateDialog;
    private FaqBottomSheetDialog suggestionDialog;

    private EvaluateDialogs() {
    }

    /**
     * The holder idiom lets the JVM create the instance when Holder is first loaded, giving one
     * instance without explicit locking.
     */
    public static EvaluateDialogs getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static EvaluateDialogs instance = new EvaluateDialogs();
    }

    public boolean getEvaluating() {
        return evaluating;
    }

    public void setEvaluating(boolean evaluating) {
        this.evaluating = evaluating;
    }

    /**
     * isFromSupport is only passed on to the thanks sheet, where together with isRated it decides
     * whether the go-rate row is visible.
     */
    public void showRateDialog(final Context context, final boolean isFromSupport, final EvaluateCallback callback) {
        rateDialog = new FaqBottomSheetDialog(context);
        rateDialog.setContentView(R.layout.garrimex_dia_rate_support);
        // Every dismissal, including the one after a successful submit, clears the evaluating
        // flag.
        rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setEvaluating(false);
            }
        });

        GarriMexEvaluateFinishButton rateFinishButton = rateDialog.getContentView().findViewById(R.id.garrimex_btn_confirm);
        rateFinishButton.setOnEvaluateFinishListener(new GarriMexEvaluateFinishButton.EvaluateFinishListener() {
            @Override
            public void onSelected(int stars) {
                // Picking stars opens the suggestion sheet on top without closing the rate sheet,
                // and the chosen stars travel with the later suggestion submit.
                showSuggestionDialog(context, stars, callback);
            }

            // Submits stars only, with null text and a null item array; the rate sheet is
            // dismissed and thanks shown only when the callback returns true.
            @Override
            public void onFinished(final int stars, final boolean isRated) {
                //send rating info
                if (null != callback && callback.onSubmit(stars, null, null)) {
                    rateDialog.dismiss();
                    showThanksDialog(context, isRated, isFromSupport);
                    setEvaluating(false);
                }
            }
        });

        rateDialog.show();
        // Raised after show; the dismiss listener attached above lowers it again.
        setEvaluating(true);
    }

    /**
     * Builds the suggestion sheet for the given stars; its submit closes both this sheet and the
     * rate sheet on success.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showSuggestionDialog(final Context context, final int stars, final EvaluateCallback callback) {
        suggestionDialog = new FaqBottomSheetDialog(context);
        suggestionDialog.setContentView(R.layout.garrimex_dia_evaluate_suggestion);

        GarriMexBottomSheetListView evaluateItems = suggestionDialog.getContentView().findViewById(R.id.garrimex_lv_suggest);
        final EditText suggestionEditText = suggestionDialog.getContentView().findViewById(R.id.garrimex_et_suggest);
        GarriMexEvaluateFinishButton suggestionSubmitButton = suggestionDialog.getContentView().findViewById(R.id.garrimex_btn_confirm);

        /*
         * 输入框按下时禁止父布局拦截触摸事件，抬起时恢复
         */
        suggestionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the EditText still handles
                // focus, cursor and scrolling itself.
                return false;
            }
        });

        suggestionDialog.getContentView().findViewById(R.id.garrimex_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭dialog
                suggestionDialog.dismiss();
            }
        });

        // Items come from SupportState.getState(), which holds the "evaluation" data parsed by
        // MessageParser, or an empty ItemPage if none arrived.
        final EvaluateSuggestAdapter evaluateItemsAdapter = new EvaluateSuggestAdapter(context, evaluateItems, SupportState.getState().getItems());
        evaluateItems.setAdapter(evaluateItemsAdapter);
        evaluateItems.setParentView(suggestionDialog.getContentView());
        // Submit starts disabled until an item is selected or non-blank text is entered.
        bindSubmitState(suggestionSubmitButton, suggestionEditText, evaluateItemsAdapter);

        suggestionSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text and the adapter's selected-item JSON. On true, both
                // sheets close and thanks is shown with isRated and isFromSupport false, so the
                // go-rate row stays hidden.
                if (null != callback && callback.onSubmit(stars, suggestionEditText.getText().toString().trim(), evaluateItemsAdapter.buildSelectedJson())) {
                    //send rating info
                    if (null != suggestionDialog)
                        suggestionDialog.dismiss();
                    if (null != rateDialog)
                        rateDialog.dismiss();
                    showThanksDialog(context, false, false);
                    setEvaluating(false);
                }
            }
        });

        suggestionDialog.show();
    }

    /**
     * 显示感谢弹框，isRated 与 isFromSupport 同时为 true 时显示去评分入口
     */
    private void showThanksDialog(final Context context, final boolean isRated, final boolean isFromSupport) {
        final FaqBottomSheetDialog thanksDialog = new FaqBottomSheetDialog(context, R.layout.garrimex_dia_show_thanks);
        thanksDialog.getContentView().findViewById(R.id.garrimex_ll_go_rate).setVisibility((isFromSupport && isRated) ? View.VISIBLE : View.GONE);
        thanksDialog.getContentView().findViewById(R.id.garrimex_btn_go_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing after opening the store fires the dismiss listener below, which
                // clears the evaluating flag.
                DeviceHelper.openAppStore(context);
                thanksDialog.dismiss();
            }
        });
        thanksDialog.show();
        // Attached after show, but it still runs on any later dismissal.
        thanksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setEvaluating(false);
            }
        });
    }

    /**
     * Returning true accepts the submission and advances the flow; false leaves the sheets open.
     * On the star-only path, both trimmedFeedback and jsonArray are null.
     */
    public interface EvaluateCallback {
        boolean onSubmit(int stars, String trimmedFeedback, JSONArray jsonArray);
    }

    /**
     * Both listeners apply the same rule, so whichever input changed last decides: the button is
     * enabled when at least one item is selected or the trimmed text is non-empty. For example, "
     * " with no selection stays disabled.
     */
    private void bindSubmitState(final GarriMexEvaluateFinishButton button, final EditText input, final EvaluateSuggestAdapter adapter) {
        button.setSubmitEnabled(false);
        input.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                button.setSubmitEnabled(adapter.hasSelection() || !TextUtils.isEmpty(s.toString().trim()));
            }
        });
        adapter.setListener(new EvaluateSuggestAdapter.SelectionListener() {
            @Override
            public void onChanged() {
                button.setSubmitEnabled(adapter.hasSelection() || !TextUtils.isEmpty(input.getText().toString().trim()));
            }
        });
    }
}
