/*
 * Builds the picker's rows from SubtitleLanguages, checking each language found in the saved
 * choice. Row positions line up with the order of getAll(), so the OK handler turns each checked
 * position back into the language at that index.
 */
package app.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import subtitle.SubtitleLanguages;

/**
 * The subtitle language picker: every language with the chosen ones checked. OK keeps the checked
 * languages as the choice and hands them to the listener; cancel only closes.
 */
public class CustomDialog extends BaseDialog {

    private final CustomListener listener;

    /**
     * Called only after the new choice has been saved and the dialog dismissed, with the same list
     * that was saved.
     */
    public interface CustomListener {
        void onLanguagesSelected(List languages);
    }

    public CustomDialog(Context context, CustomListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogLanguagePicker, null);
        // This list is read once, and its order fixes every row position. The names, the initial
        // checks and the OK handler all index into it.
        List<Language> all = SubtitleLanguages.getAll();
        List selected = SubtitleLanguages.getSelected();
        List<String> names = new ArrayList<>(all.size());
        for (Language language : all) {
            names.add(language.getName());
        }
        ListView listView = view.findViewById(ResourceIds2.languageList);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(hostContext, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < all.size(); i++) {
            // contains compares with equals, so a saved language that is missing from all leaves
            // no row checked.
            listView.setItemChecked(i, selected.contains(all.get(i)));
        }
        view.findViewById(ResourceIds2.languageConfirm).setOnClickListener(v -> {
            List<Language> chosen = new ArrayList<>();
            // Only positions that were ever checked are kept here, and get(i) is false for the
            // rest. For example, if rows 0 and 2 of three are checked, chosen becomes [all[0],
            // all[2]].
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < all.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(all.get(i));
                }
            }
            SubtitleLanguages.setSelected(chosen);
            dismiss();
            // A null listener is allowed; the choice is still saved.
            if (listener != null) {
                listener.onLanguagesSelected(chosen);
            }
        });
        view.findViewById(ResourceIds2.languageCancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
