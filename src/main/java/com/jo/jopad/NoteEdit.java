/*
 * Lets the user edit the title and body of one note, and saves, resets or drops the edit when the
 * activity pauses. onCreate takes the row id, tile, colour and font size from the launching
 * intent, loads the row's text and wires three buttons. Each button only sets a flag and finishes.
 * If confirm or delete was pressed, onPause calls saveState, which writes the row, posts a
 * notification for confirmed edits and tells both widget providers to redraw. The database adapter
 * is opened in onCreate and closed in onDestroy.
 */
package com.jo.jopad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NoteEdit extends Activity {
    private static final String TAG = "JoPad";
    private NotesDbAdapter mDbHelper;
    /**
     * Stays null if no id comes from saved state or the intent; saveState then inserts a row
     * instead of updating one.
     */
    private Long mRowId;
    private int mTileNum;
    private int mTileColor;
    private float mFontSize;
    private boolean mIsEditConfirmed; // True if confirm button is clicked.
    /**
     * Set only by the delete dialog's Yes; makes onPause save the cleared fields.
     */
    private boolean mIsDeleteConfirmed;
    private EditText mTitleText;
    private EditText mBodyText;
    private TextView mTitleTextView;
    private TextView mBodyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mIsEditConfirmed = false;
        mIsDeleteConfirmed = false;
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        setContentView(R.layout.note_edit);

        mTitleTextView = findViewById(R.id.title_box);
        mBodyTextView = findViewById(R.id.body_box);
        mTitleText = findViewById(R.id.title);
        mBodyText = findViewById(R.id.body);
        Button confirmButton = findViewById(R.id.confirm);
        Button deleteButton = findViewById(R.id.delete);
        Button cancelButton = findViewById(R.id.cancel);

        // Only the row id survives recreation. Tile, colour and font size are read from the intent
        // extras, which a recreated activity gets again.
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");

        Bundle extras = getIntent().getExtras();
        if (mRowId == null) {
            Log.i(TAG, "mRowId is NULL. Get it from a bundle.");
            // Bundle.getLong gives 0 for an absent key, so an intent with extras but no _id leaves
            // mRowId at 0, not null.
            mRowId = extras != null ? extras.getLong("_id") : null;
        }
        // Each of these becomes -1 when the intent has no extras.
        mTileNum = extras != null ? extras.getInt("tile") : -1;
        mTileColor = extras != null ? extras.getInt("color") : -1;
        mFontSize = extras != null ? extras.getFloat("font_size") : -1;
        // Both boxes take the tile's colour so the editor matches the tile.
        mTitleTextView.setBackgroundColor(mTileColor);
        mBodyTextView.setBackgroundColor(mTileColor);

        populateFields();

        if (!mBodyText.isFocused()) {
            Log.i(TAG, "Set the focus to the body text");

            if (!mBodyText.requestFocus()) {
                Log.w(TAG, "Failed to get focus!");
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), R.string.note_saved, Toast.LENGTH_SHORT)
                        .show();
                // Only marks the edit as wanted; finish leads to onPause, which does the save.
                mIsEditConfirmed = true;
                setResult(RESULT_OK);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteEdit.this);
                builder.setMessage(R.string.delete_alert).setCancelable(false).setPositiveButton(
                        R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Delete keeps the row: it writes an empty title and the
                                // R.string.empty body, the same contents fillData gives a new tile
                                // note.
                                mTitleText.setText("");
                                mBodyText.setText(getString(R.string.empty));
                                mIsDeleteConfirmed = true;
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).setNegativeButton(
                        R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), R.string.note_cancelled,
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Canceled");
                // No flag is set, so onPause saves nothing and the typed text is dropped.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The channel must exist before saveState posts a notification, which can happen as soon
        // as the user confirms.
        JoPadNotification.createNotificationChannel(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // onPause has already run by now, so any save is done before the adapter closes.
        mDbHelper.close();
    }

    private void populateFields() {
        // A null id leaves both fields as the layout defines them.
        if (mRowId != null) {
            Log.i(TAG, "populateFields, mRowId is " + mRowId);
            Cursor note = mDbHelper.fetchNote(mRowId);
            // The activity takes over the cursor and closes it along with its own lifecycle.
            startManagingCursor(note);
            mTitleText.setText(note.getString(
                    note.getColumnIndexOrThrow("title")));
            mBodyText.setText(note.getString(
                    note.getColumnIndexOrThrow("body")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState mIsEditConfirmed: " + mIsEditConfirmed);
        // A confirmed edit may be saved here and again in onPause; the first insert sets mRowId,
        // so a second saveState updates the same row.
        if (mIsEditConfirmed) {
            saveState();
        }
        // The id, possibly null, is what onCreate reads back when the activity is recreated.
        outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause mIsEditConfirmed: " + mIsEditConfirmed + "mIsDeleteConfirmed: " +
                mIsDeleteConfirmed);
        // Save only after the user confirmed an edit or a delete
        if (mIsEditConfirmed || mIsDeleteConfirmed) {
            saveState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The note is loaded once, in onCreate, so text typed before a pause stays in the fields.
    }

    private void saveState() {
        Log.d(TAG, "saveState");
        String title = mTitleText.getText().toString();
        String body = mBodyText.getText().toString();

        // No id yet means a new row is inserted with the tile, colour and size from the intent.
        if (mRowId == null) {
            long rowId = mDbHelper.createNote(title, body, mTileNum, mTileColor, mFontSize);
            if (rowId > 0) {
                // Only a positive id is kept; any other result leaves mRowId null, so the next
                // save tries an insert again.
                mRowId = rowId;
            }
        } else {
            // Updates only title and body; an existing row's tile, colour and size stay as stored.
            mDbHelper.updateNote(mRowId, title, body);
        }

        Toast.makeText(getApplicationContext(), R.string.note_saved,
                Toast.LENGTH_SHORT).show();

        // Deletes post nothing; a confirmed edit posts one under its tile number.
        if (mIsEditConfirmed) {
            JoPadNotification.postNotification(this, mTileNum, title, body);
        }

        Log.i(TAG, "Send an intent to update the widget.");
        // Explicit intents for each provider class, so widgets of both kinds redraw from the new
        // data.
        Intent intent1 = new Intent(this, JoPadAppWidgetProvider.class);
        intent1.setAction(JoPadAppWidgetProvider.DB_CHANGED);
        sendBroadcast(intent1);
        Intent intent2 = new Intent(this, JoPadAppWidgetProvider2.class);
        intent2.setAction(JoPadAppWidgetProvider2.DB_CHANGED);
        sendBroadcast(intent2);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only delegates; saving is tied to onPause, not to stop.
        super.onStop();
    }

}
