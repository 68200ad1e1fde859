/*
 * Handles the back button (kind 0, which finishes the activity) and the add-bid button (any other
 * kind) of the half sangam screen. Adding reads the open panna, close digit and points fields,
 * checks them in order and stops at the first failure with one toast. On success it appends a
 * Close bid, refreshes the list and summary and clears the three fields.
 */
package app.coroutines;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.ui.HalfSangamActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class HalfSangamClickHandler implements View.OnClickListener {
    public final HalfSangamActivity activity;
    public final int kind;

    public HalfSangamClickHandler(HalfSangamActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // True when the parsed value lies within 0..9.
    private static boolean isDigitInRange(Integer value) {
        // A null from a failed parse counts as out of range, so a letter such as x is rejected.
        return value != null && new IntRange(0, 9).contains(value.intValue());
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        HalfSangamActivity activity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // All three inputs are trimmed first, so surrounding spaces neither count toward
                // the length checks nor break number parsing.
                String openPanna = StringsKt.trim((CharSequence) activity.etOpenPanna.getText().toString()).toString();
                String closeDigit = StringsKt.trim((CharSequence) activity.etCloseDigit.getText().toString()).toString();
                String points = StringsKt.trim((CharSequence) activity.etClosePoints.getText().toString()).toString();
                String message = null;
                Toast toast;
                if (openPanna.length() == 0) {
                    message = "Please enter open panna";
                } else {
                    if (openPanna.length() != 3) {
                        message = "Panna must be 3 digits";
                    } else {
                        if (closeDigit.length() == 0) {
                            message = "Please enter close digit";
                        } else if (closeDigit.length() != 1 || !isDigitInRange(StringsKt.toIntOrNull(closeDigit))) {
                            message = "Digit must be 0-9";
                        } else if (points.length() == 0) {
                            message = "Please enter points";
                        } else {
                            Integer pointsValue = StringsKt.toIntOrNull(points);
                            // toIntOrNull gives null for text such as 5a or for a number too large
                            // for an int, and both land here along with 0 and negative values.
                            if (pointsValue == null || pointsValue.intValue() < 1) {
                                message = "Please enter valid points";
                            } else if (!activity.isSessionOpen("Open")) {
                                message = "Half Sangam betting is closed";
                            } else {
                                // Argument order is session, digit, panna, points.
                                HalfSangamActivity.HalfSangamBid halfSangamBid = new HalfSangamActivity.HalfSangamBid("Close", closeDigit, openPanna, pointsValue);
                                // The bid is added before the adapter check, so if bidsAdapter is
                                // still uninitialized the list keeps the bid while the exception
                                // below propagates.
                                activity.bids.add(halfSangamBid);
                                RecyclerView.Adapter recyclerViewAdapter = activity.bidsAdapter;
                                if (recyclerViewAdapter != null) {
                                    recyclerViewAdapter.notifyDataSetChanged();
                                    activity.updateSummary();
                                    activity.etOpenPanna.getText().clear();
                                    activity.etCloseDigit.getText().clear();
                                    activity.etClosePoints.getText().clear();
                                    toast = Toast.makeText(activity, "Bid added!", Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                                throw null;
                            }
                        }
                    }
                }
                toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
                return;
        }
    }
}
