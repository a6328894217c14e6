package com.obtanor.juhan.sheet.widget.spinner;

import android.text.TextUtils;
import android.view.View;

import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.widget.MyEditText;
import com.obtanor.juhan.sheet.widget.SheetViews;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains MySpinner views so that the choice in one spinner limits the choices offered by the next.
 */
public class SpinnerLinker {

    /**
     * Builds the chain: the given spinner first, then the spinners named by formItem.getChildNames(),
     * in that order.
     */
    public static void linkSpinners(List<View> views, MySpinner spinner, FormItem formItem) {
        List<MySpinner> spinners = new ArrayList<>();
        spinners.add(spinner);
        String[] childNames = formItem.getChildNames();
        if (childNames != null) {
            for (String s : formItem.getChildNames()) {
                View v = SheetViews.findMatchingView(views, formItem, s);
                // Names that match nothing, or match a view that is not a MySpinner, are skipped,
                // so the chain can be shorter than the list of names.
                if (v != null && (v instanceof MySpinner)) {
                    spinners.add((MySpinner) v);
                }
            }
        }
        for (int i = 0; i < spinners.size(); i++) {
            MySpinner mySpinner = spinners.get(i);
            // Every spinner in the chain must carry a FormItem tag; a null tag throws on the
            // next lines.
            FormItem si = (FormItem) mySpinner.getTag();
            if (mySpinner == spinner) {
                if (!TextUtils.isEmpty(si.getChainHead())) {
                    // When the head has a chain head, it takes the chain of the spinner named by that
                    // chain head. That spinner must exist and be tagged.
                    MySpinner headSpinner = (MySpinner) SheetViews.findMatchingView(views, si, si.getChainHead());
                    FormItem headItem = (FormItem) headSpinner.getTag();
                    formItem.setSpinners(headItem.getSpinners());
                } else {
                    formItem.setSpinners(spinners);
                }
            } else {
                // Followers take the head's name as their chain head and share its nextField, its
                // entries and the same chain list.
                si.setChainHead(((FormItem) spinner.getTag()).getName());
                si.setNextField(formItem.getNextField());
                si.setSpinnerEntries(formItem.getSpinnerEntries());
                si.setSpinners(spinners);
            }
            // Levels start at 1, so the head is 1 and its first follower is 2.
            si.setLevel(i + 1);
            mySpinner.setTag(si);
        }
    }

    /**
     * Call this after a selection changes. It records the chosen text as the edited value, empties every
     * later spinner and refills only the next one with children of the choice.
     */
    public static void refreshChain(List<View> views, MySpinner spinner, boolean validate) {
        FormItem formItem = (FormItem) spinner.getTag();
        if (formItem != null) {
            formItem.setEditedValue(spinner.getSelectedText());
            List<MySpinner> spinners = formItem.getSpinners();
            List<SpinnerItem> entries = formItem.getSpinnerEntries();
            if (spinners != null && entries != null) {
                MySpinner nextSpinner = null;
                for (int i = 0; i < spinners.size(); i++) {
                    MySpinner mySpinner = spinners.get(i);
                    if (spinner == mySpinner) {
                        // Get Next Spinner
                        if (i < spinners.size() - 1) {
                            nextSpinner = spinners.get(i + 1);
                        }
                        // Clear All Spinner After Position
                        for (int j = i + 1; j < spinners.size(); j++) {
                            MySpinner laterSpinner = spinners.get(j);
                            laterSpinner.clearAdapter();
                        }
                    }
                }
                if (nextSpinner != null) {
                    // Set Adapter For Next Spinner
                    List<SpinnerItem> list = new ArrayList<>();
                    boolean added = false;
                    // When a next spinner exists, this spinner must have a selection; a null
                    // parent throws on equals below.
                    SpinnerItem parent = spinner.getSelectedItem();
                    for (SpinnerItem spinnerItem : entries) {
                        if (parent.equals(spinnerItem.getParent())) {
                            if (!added) {
                                added = true;
                                // A blank entry at the children's level goes first, once, so no
                                // child starts out chosen. For example, picking A with children A1
                                // and A2 gives "", A1, A2. With no children the list stays empty.
                                list.add(new SpinnerItem(spinnerItem.getLevel(), ""));
                            }
                            list.add(spinnerItem);
                        }
                    }
                    nextSpinner.setAdapter(list);
                    if (validate) {
                        // The next spinner must be in views, because indexOf returns -1 otherwise
                        // and set throws.
                        views.set(views.indexOf(nextSpinner), nextSpinner);
                    }
                }
            }
            // The paired edit text is updated only when nextField is non-empty.
            if (spinners != null && !TextUtils.isEmpty(formItem.getNextField())) {

                View editTextView = SheetViews.findPairedView(views, formItem);
                if (editTextView instanceof MyEditText) {
                    updateEditText((MyEditText) editTextView, spinners, spinner, formItem);
                }

            }
        }

    }

    /**
     * Joins the texts chosen across the whole chain with ':' and adds the result as a
     * CRLF-separated line. For example, Fruit then Apple gives "Fruit:Apple".
     */
    private static void updateEditText(MyEditText editText, List<MySpinner> spinners, MySpinner spinner, FormItem formItem) {

        if(TextUtils.isEmpty(formItem.getNextField())) return;
        if (spinner.getSelectedItem() == null) return;

        spinner.getSelectedText();

        StringBuilder stringBuilder = new StringBuilder();
        for (MySpinner mySpinner:spinners)
        {
            // Spinners with no items, or with the blank entry chosen, are skipped, so a partly
            // filled chain yields a shorter path.
            if(mySpinner.getItemList()!=null && mySpinner.getItemList().size()>0&& !TextUtils.isEmpty(mySpinner.getSelectedText()))
            {
                if(stringBuilder.length()>0)
                {
                    stringBuilder.append(":");
                }
                stringBuilder.append(mySpinner.getSelectedItem().getText());
            }
        }

        String value = stringBuilder.toString();
        if(TextUtils.isEmpty(value)) return;

        boolean append = true;

        // The edit text must carry a FormItem tag.
        boolean allowDuplicates = ((FormItem) editText.getTag()).isAllowDuplicates();

        if(!allowDuplicates)
        {
            String text = editText.editText.getText().toString();
            if(!TextUtils.isEmpty(text)) {

                // Split the existing text into lines, using a marker in place of CRLF
                String match = "0948ecb6069b8d5250335ecf76d0b256";
                text = text.replace("\r\n", match);
                String[] items = text.split(match);

                for (String item : items) {
                    // An identical line already exists, so nothing is added.
                    if(item.equals(value))
                    {
                        append = false;
                        break;
                    }
                    // An existing line such as "Fruit" that is contained in the new value
                    // "Fruit:Apple" is removed, and the longer value is then appended in its
                    // place. Only whole lines match: the text is framed by CRLFs for the match.
                    if (value.indexOf(item) != -1) {
                        text = String.format("\r\n%s\r\n", editText.editText.getText().toString())
                                .replace(String.format("\r\n%s\r\n", item), "\r\n");
                        text = text.substring(2, Math.max(2, text.length() - 2));
                        // Drops a CRLF still left at the end, as after an empty last line.
                        if (text.endsWith("\r\n")) {
                            text = text.substring(0, text.lastIndexOf("\r\n"));
                        }
                        editText.editText.setText(text);
                    } else if (item.indexOf(value)!=-1) {
                        append = false;
                    }
                }
            }
        }

        if (append) {
            StringBuilder sb = new StringBuilder(editText.editText.getText().toString());
            // The separator is added only between lines, never before the first.
            if (sb.length() > 0) sb.append("\r\n");
            sb.append(value);
            editText.editText.setText(sb.toString());
        }

    }

}
