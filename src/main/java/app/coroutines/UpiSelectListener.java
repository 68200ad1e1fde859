/*
 * Handles a tap on one UPI app card on the add-funds screen. It stores that card's code as the
 * activity's selectedUpiCode, which the add-funds click in ActionClickListener requires before
 * payment. It then restyles every card in upiViews, a list of Pairs whose first item is the card.
 * The tapped card gets the selected background, elevation 4, a 2 dp primary-colour stroke and a
 * short scale-up to 1.04. Every other card returns to white with no elevation and a 1 dp stroke.
 */
package app.coroutines;

import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.evremex.xsi.R;
import com.evremex.xsi.ui.AddFundsActivity;

import java.util.List;

import app.actions.ActionRunnable;
import kotlin.jvm.internal.Intrinsics;

public final class UpiSelectListener implements View.OnClickListener {

    public final AddFundsActivity activity;
    public final String code;
    public final List upiViews;
    public final MaterialCardView selectedCard;

    public UpiSelectListener(AddFundsActivity activity, String code, List upiViews, MaterialCardView selectedCard) {
        this.activity = activity;
        this.code = code;
        this.upiViews = upiViews;
        this.selectedCard = selectedCard;
    }

    @Override
    public final void onClick(View view) {
        AddFundsActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String code = this.code;
        Intrinsics.checkNotNullParameter(code, "$code");
        List upiViews = this.upiViews;
        Intrinsics.checkNotNullParameter(upiViews, "$upiViews");
        // The code is stored before any restyling, so the selection holds even if a card in the
        // list fails to cast.
        activity.selectedUpiCode = code;
        
        MaterialCardView selectedCard = this.selectedCard;
        Intrinsics.checkNotNullExpressionValue(selectedCard, "viewRef");
        
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 2 dp to pixels and truncates; for example density 2.75 gives 5.5, which becomes
        // 5 px.
        int strokePx = (int) (2 * density);
        int primaryColor = activity.getColor(R.color.primary);
        int selectedBg = activity.getColor(R.color.nav_bg_selected);
        int unselectedStroke = activity.getColor(R.color.theme_card_stroke);
        
        for (Object entry : upiViews) {
            MaterialCardView card = (MaterialCardView) ((kotlin.Pair) entry).getFirst();
            // The card held by this listener marks the selected one, so each card needs its own
            // listener instance.
            if (Intrinsics.areEqual(card, selectedCard)) {
                card.setCardBackgroundColor(selectedBg);
                card.setCardElevation(4.0f);
                card.setStrokeWidth(strokePx);
                card.setStrokeColor(primaryColor);
                // Pop animation
                android.view.ViewPropertyAnimator animator = card.animate();
                // Scales up over 100 ms, and the end action then runs ActionRunnable code 7 with
                // this card.
                animator.scaleX(1.04f).scaleY(1.04f).setDuration(100L).withEndAction(new ActionRunnable(7, card)).start();
            } else {
                card.setCardBackgroundColor(activity.getColor(R.color.white));
                card.setCardElevation(0.0f);
                // Density is read again per card; it gives the same factor as above, so the
                // unselected stroke is 1 dp.
                card.setStrokeWidth((int) (1 * activity.getResources().getDisplayMetrics().density));
                card.setStrokeColor(unselectedStroke);
            }
        }
    }
}
