/*
 * Exercises the book editor's creator and subject dialogs, checking what they write into the OPF
 * and what they later offer as suggestions. On the first book, two creators are added, one is
 * renamed, and the author is swiped away; subjects are added and one is swiped away before saving.
 * The pager then moves to the second book. Its dialogs suggest the subject and creator saved for
 * the first, and picking a suggested creator fills in its role and file-as too.
 */
package de.brivivex.epubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Creators and subjects in the book editor, saved into the OPF. */
@RunWith(RobolectricTestRunner.class)
public class CreatorsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The dialog's OK stays disabled until a name is typed; role and file-as are filled after it.
	 */
	private static void addCreator(View page, String name, String role, String fileAs)
	{
		page.findViewById(R.id.add_creator).performClick();
		AlertDialog dialog = EditBookTest.dialog();
		View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ok.isEnabled());
		((EditText) dialog.findViewById(R.id.creatorName)).setText(name);
		assertTrue(ok.isEnabled());
		EditBookTest.select((Spinner) dialog.findViewById(R.id.creatorRelator), role);
		((EditText) dialog.findViewById(R.id.creatorFileAs)).setText(fileAs);
		EditBookTest.ok(dialog);
	}

	@Test
	public void creatorDialogRoundTripIntoTheOpf() throws Exception
	{
		File alpha = TestBooks.simple(new File(tmp.getRoot(), "Alpha.epub"), "Alpha", "Ann");
		// The second book gives the pager somewhere to move, where suggestions come from what was
		// saved for the first.
		TestBooks.simple(new File(tmp.getRoot(), "Beta.epub"), "Beta", "Bob");
		EpubDetailsPagerActivity details = EditBookTest.openBook(tmp.getRoot(), "Alpha.epub");
		View page = details.findViewById(R.id.vpPager);
		page.findViewById(R.id.author_bar).performClick();
		addCreator(page, "Carl Cook", "Editor", "Cook, Carl");
		addCreator(page, "Dora Dee", "Translator", "Dee, Dora");
		ListView creators = (ListView) page.findViewById(R.id.epub_creators);
		// Row 1 is Carl Cook, after Ann at row 0; clicking it opens the same dialog filled with
		// his values.
		creators.performItemClick(creators.getChildAt(1), 1, 1);
		AlertDialog edit = EditBookTest.dialog();
		assertEquals("[Author, Carl Cook, Editor, Cook, Carl, Cancel, OK]", EditBookTest.texts(edit.getWindow().getDecorView()).toString());
		((EditText) edit.findViewById(R.id.creatorName)).setText("Carla Cook");
		EditBookTest.ok(edit);
		View ann = creators.getChildAt(0);
		// Swiping across the middle of Ann's row from x=10 to x=300 removes Ann from the list.
		EditBookTest.swipe(creators, 10, 300, ann.getTop() + ann.getHeight() / 2f);
		assertEquals("[Carla Cook, Editor, Cook, Carl, Dora Dee, Translator, Dee, Dora]", EditBookTest.texts(creators).toString());

		page.findViewById(R.id.epub_subjects).performClick();
		AlertDialog subjects = EditBookTest.dialog();
		AutoCompleteTextView subject = (AutoCompleteTextView) subjects.findViewById(R.id.editTextAutoComplete);
		for (String s : new String[]{"Fantasy", "Junk"})
		{
			subject.setText(s);
			subjects.findViewById(R.id.button_add_Values).performClick();
		}
		subject.setText("History");
		// The keyboard's done action adds History as the add button does.
		subject.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Called only for its idle, so the added rows are laid out before row 1 is read.
		EditBookTest.dialog();
		ListView list = (ListView) subjects.findViewById(R.id.edit_List);
		View junk = list.getChildAt(1);
		// Row 1 is Junk, between Fantasy and History; the swipe removes it.
		EditBookTest.swipe(list, 10, 250, junk.getTop() + junk.getHeight() / 2f);
		EditBookTest.ok(subjects);
		EditBookTest.save(details);

		String opf = EditBookTest.opf(alpha);
		// Roles are saved as relator codes edt and trl, file-as as an attribute, and subjects
		// follow the creators in the order added.
		assertTrue(opf, opf.contains("<dc:title>Alpha</dc:title>\n"
			+ "    <dc:creator opf:role=\"edt\" opf:file-as=\"Cook, Carl\">Carla Cook</dc:creator>\n"
			+ "    <dc:creator opf:role=\"trl\" opf:file-as=\"Dee, Dora\">Dora Dee</dc:creator>\n"
			+ "    <dc:subject>Fantasy</dc:subject>\n    <dc:subject>History</dc:subject>\n    <dc:identifier"));

		// A leftward swipe on the pager moves to the second book.
		EditBookTest.swipe(page, 300, 50, 200);
		page.findViewById(R.id.epub_subjects).performClick();
		subjects = EditBookTest.dialog();
		assertEquals("[History]", EditBookTest.suggest((AutoCompleteTextView) subjects.findViewById(R.id.editTextAutoComplete), "hist").toString());
		subjects.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		page.findViewById(R.id.author_bar).performClick();
		page.findViewById(R.id.add_creator).performClick();
		AlertDialog creator = EditBookTest.dialog();
		AutoCompleteTextView name = (AutoCompleteTextView) creator.findViewById(R.id.creatorName);
		assertEquals("[Dora Dee]", EditBookTest.suggest(name, "do").toString());
		name.showDropDown();
		// The drop-down is reached through the field's private mPopup so its first row can be
		// clicked as a user would.
		ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(name, "mPopup")).getListView();
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		// The picked suggestion fills the dialog with Dora Dee's saved role and file-as as well.
		assertEquals("[Author, Dora Dee, Translator, Dee, Dora, Cancel, OK]", EditBookTest.texts(EditBookTest.dialog().getWindow().getDecorView()).toString());
	}
}
