/*
 * Lets the user search for places by text and pick one to add to the home page. Submitting a query
 * starts a background task that geocodes it, then loads each result's time zone and place path. It
 * posts progress so that the UI thread first lists every result, then refreshes each row as its
 * data arrives. Tapping a complete row pops this page and hands the location to the page beneath.
 */
package torsavik.time.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.TimeZone;

import torsavik.time.R;
import torsavik.time.model.Location;
import torsavik.time.net.GeoCode;
import torsavik.ui.EditWidget;
import torsavik.ui.HeaderPane;
import torsavik.ui.IconView;
import torsavik.ui.ScrollWidget;
import torsavik.ui.Text;
import torsavik.ui.TextWidget;

class AddPage extends AbstractPage
    implements Runnable, EditWidget.Listener, View.OnClickListener
{
    private IconView backButton;
    private LinearLayout resultList;
    private ProgressBar progressBar;
    private EditWidget searchField;
    private IconView clearButton;

    public AddPage(Context context)
    {
        super(context);

        addView(new HeaderPane(context,
            backButton = new IconView(context, R.raw.ic_back, this),
            searchField = new EditWidget(context, R.string.find, this),
            clearButton = new IconView(context, R.raw.ic_clear, this),
            progressBar = HeaderPane.createProgressBar(context)));

        // Deferred until the page is attached and laid out, so that run can raise the keyboard for
        // the search field.
        post(this);

        clearButton.setVisibility(GONE);

        resultList = new LinearLayout(getContext());
        resultList.setOrientation(VERTICAL);

        addView(new ScrollWidget(getContext(), resultList));
    }

    @Override
    public void onSubmit(EditWidget editWidget, String string)
    {
        // A null query starts no search.
        if (string != null)
        {
            new Finder(string);
        }
    }

    @Override
    public void onChange(EditWidget editWidget, String string)
    {
        clearButton.setVisibility(string != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view)
    {
        if (view == backButton)
        {
            getApp().popPage();
        }
        else if (view == clearButton)
        {
            searchField.setText(null);
            searchField.showKeyboard();
        }
    }

    @Override
    public void run()
    {
        searchField.showKeyboard();
    }

    private class Finder extends AsyncTask<Void, Integer, Void>
    {
        private String query;
        private Throwable error;
        private GeoCode geoCode;

        /**
         * Runs on the UI thread. It disables the search field and clears old results before
         * execute moves the work to a background thread, so no second search starts while one
         * runs.
         */
        private Finder(String query)
        {
            progressBar.setVisibility(VISIBLE);
            searchField.setEnabled(false);

            resultList.removeAllViews();

            this.query = query;

            execute();
        }

        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                geoCode = new GeoCode(query);
                // The value -1 tells onProgressUpdate to create a row for every geocoded location.
                // It is published before any index, and updates reach the UI thread in order, so
                // the rows exist before they are rebound.
                publishProgress(-1);

                int i;
                int locations = geoCode.size();

                //---- Load the time zone for each location, yielding a separate progress for each

                for (i = 0; i < locations; i++)
                {
                    // Any time zone failure ends the whole search, and no place paths are loaded.
                    geoCode.loadTimeZone(i);
                    // Index i rebinds row i, which relies on the rows having been added in the
                    // same order as the indices.
                    publishProgress(i);
                }

                //---- Load the place paths, yielding a separate progress for each

                locations = geoCode.size();

                // A failed place path is recorded and the loop goes on. Only the last error is
                // kept.
                for (i = 0; i < locations; i++)
                {
                    try
                    {
                        geoCode.loadPlacePath(i);
                        publishProgress(i);
                    }
                    catch (Throwable reason)
                    {
                        error = reason;
                    }
                }
            }
            catch (Throwable reason)
            {
                error = reason;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nullThing)
        {
            // Reached whether or not an error occurred, so every search ends with the progress bar
            // hidden and the field re-enabled.
            progressBar.setVisibility(GONE);
            searchField.setEnabled(true);

            if (error != null)
            {
                // Shows the recorded error, whether it ended the whole search or came from a
                // single place path.
                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                error.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Values are handled one by one, in case several arrive in one update.
            for (int each: progress)
            {
                if (each == -1)
                {
                    //---- Add locations that do not yet have a name

                    for (Location location: geoCode)
                    {
                        // Each new row shows city and region, with ellipses for the fields still
                        // loading.
                        resultList.addView(new LocationItem(getContext(), location));
                    }
                }
                else
                {
                    //---- Bind the location at index 'each'

                    ((LocationItem) resultList.getChildAt(each)).bind();
                }
            }
        }
    }

    private class LocationItem extends TextWidget implements View.OnClickListener
    {
        private Location location;

        private LocationItem(Context context, Location location)
        {
            super(context);

            this.location = location;

            withStandardPadding();
            withClickListener(this);

            bind();
        }

        /**
         * Called again for each progress index, and it rebuilds the whole text from the location's
         * current state.
         */
        private void bind()
        {
            TimeZone timezone = location.getTimeZone();
            String placePath = location.getPlacePath();

            // The item stays disabled, and so cannot be picked, until both time zone and place path
            // have loaded.
            setEnabled((timezone != null) && (placePath != null));

            Text text = new Text();

            text.appendText(location.getCity());
            text.setBold();
            text.appendText(location.getRegion());
            text.appendNewline();

            text.appendText(timezone != null ? timezone.getDisplayName() : "…");
            text.setSmallFromStart();
            text.appendNewline();

            // Underscores become spaces for display, so New_York reads New York.
            text.appendText(placePath != null ? placePath.replace('_', ' ') : "…");
            text.setSmallFromStart();
            text.setBold();

            withText(text);
        }

        /**
         * popPage returns the page now on top. The cast requires that page to be a HomePage, and
         * the picked location is passed straight to it.
         */
        @Override
        public void onClick(View view)
        {
            ((HomePage) getApp().popPage()).addLocation(location);
        }
    }
}
