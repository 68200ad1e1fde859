/*
 * Language picker that lists LanguageUtils.LANGUAGES, marks the current language, and on save
 * stores the choice and restarts the app at Login or Home. When the is_logged_in preference is
 * false, the header and button texts switch to welcome wording. LanguageSelectListener is passed
 * to the adapter as its click callback. It updates selectedLanguage and the adapter's selectedCode
 * and refreshes only the previous and new rows. saveLanguage then applies whatever
 * selectedLanguage holds at that moment.
 */
package com.evremex.xsi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.R;

import app.coroutines.ActionClickHandler;
import app.coroutines.BaseLocalizedActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import utils.LanguageUtils;
import app.utils.PrefManager;

public final class LanguageSelectActivity extends BaseLocalizedActivity {
    public PrefManager prefManager;
    public LanguageAdapter adapter;
    /**
     * Replaced in onCreate by the language currently in use.
     */
    public String selectedLanguage = "en";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        prefManager = new PrefManager(this);
        // Before login the screen acts as a first-run welcome; otherwise the layout's own texts
        // stay.
        if (!prefManager.prefs.getBoolean("is_logged_in", false)) {
            ((TextView) findViewById(R.id.tvLangHeaderTitle)).setText(R.string.lang_welcome_title);
            ((TextView) findViewById(R.id.tvLangHeaderSubtitle)).setText(R.string.lang_welcome_subtitle);
            ((TextView) findViewById(R.id.btnSaveLanguage)).setText(R.string.lang_continue);
        }

        selectedLanguage = LanguageUtils.getCurrentLanguage(this);

        RecyclerView rv = findViewById(R.id.langRecycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the same code as selectedLanguage, so the check mark matches
        // what a save would store.
        LanguageAdapter languageAdapter = new LanguageAdapter(LanguageUtils.LANGUAGES, selectedLanguage, new LanguageSelectListener());
        this.adapter = languageAdapter;
        rv.setAdapter(languageAdapter);

        ((TextView) findViewById(R.id.btnSaveLanguage)).setOnClickListener(v -> saveLanguage());
    }

    /**
     * Stores the chosen language and restarts the flow in it: Login before login, Home after.
     */
    public void saveLanguage() {
        LanguageUtils.setLanguage(this, selectedLanguage);
        boolean loggedIn = prefManager.prefs.getBoolean("is_logged_in", false);
        Intent intent = new Intent(this, loggedIn ? HomeActivity.class : LoginActivity.class);
        // Together these flags clear the existing task, so the target activity becomes the only
        // screen and is recreated under the new language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public static final class LanguageAdapter extends RecyclerView.Adapter {
        /**
         * Each Triple is read as code, native name and subtitle, in that order.
         */
        public final List<Triple<String, String, String>> items;
        public final Function1<String, Unit> onLanguageClick;
        /**
         * Mutable selection that the listener changes and each bind compares against the row's
         * code.
         */
        public String selectedCode;

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_row, parent, false);
            return new LanguageViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LanguageViewHolder vh = (LanguageViewHolder) holder;
            Triple<String, String, String> item = items.get(position);
            String code = item.getFirst();
            String nativeName = item.getSecond();
            String subtitle = item.getThird();

            vh.nativeName.setText(nativeName);
            vh.subtitle.setText(subtitle);
            // Intrinsics.areEqual compares in a null-safe way, so a null code matches only a null
            // selection.
            boolean isSelected = Intrinsics.areEqual(code, selectedCode);
            vh.itemView.setSelected(isSelected);
            // INVISIBLE rather than GONE keeps the icon's space in unselected rows.
            vh.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            vh.itemView.setOnClickListener(new ActionClickHandler(this, 2, code));
        }

        public LanguageAdapter(List<Triple<String, String, String>> items, String initialSelected, LanguageSelectListener onLanguageClick) {
            this.items = items;
            this.onLanguageClick = onLanguageClick;
            this.selectedCode = initialSelected;
        }

        public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
            public final TextView nativeName;
            public final TextView subtitle;
            public final ImageView checkIcon;

            public LanguageViewHolder(View root) {
                super(root);
                this.nativeName = root.findViewById(R.id.tvLangNative);
                this.subtitle = root.findViewById(R.id.tvLangSubtitle);
                this.checkIcon = root.findViewById(R.id.ivLangCheck);
            }
        }
    }

    final class LanguageSelectListener extends Lambda<Unit> implements Function1<String, Unit> {
        public LanguageSelectListener() {
            super(1);
        }

        @Override
        public Unit invoke(String code) {
            selectedLanguage = code;
            LanguageAdapter adapter = LanguageSelectActivity.this.adapter;
            List<Triple<String, String, String>> items = adapter.items;
            // -1 marks "not found", which suppresses the matching refresh below.
            int oldPosition = -1;
            int newPosition = -1;
            int i = 0;
            Iterator<Triple<String, String, String>> it = items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                // The old row must be found before selectedCode is overwritten. Otherwise both
                // searches would find the new row, and the previous row would keep its check mark.
                if (Intrinsics.areEqual(it.next().getFirst(), adapter.selectedCode)) {
                    oldPosition = i;
                    break;
                }
                i++;
            }
            int j = 0;
            Iterator<Triple<String, String, String>> iter = items.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual(iter.next().getFirst(), code)) {
                    newPosition = j;
                    break;
                }
                j++;
            }
            // For example, moving from index 0 to index 2 sets the code and then rebinds only rows
            // 0 and 2.
            adapter.selectedCode = code;
            if (oldPosition >= 0) adapter.notifyItemChanged(oldPosition);
            if (newPosition >= 0) adapter.notifyItemChanged(newPosition);
            return Unit.INSTANCE;
        }
    }
}
