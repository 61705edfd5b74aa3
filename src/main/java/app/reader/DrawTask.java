package app.reader;

import android.os.AsyncTask;

// EN: Background task that runs sendStatsPing.
// KO: sendStatsPing을 실행하는 백그라운드 작업입니다.
class DrawTask extends AsyncTask<Void, Void, Void> {
    final BookView owner;

    DrawTask(BookView bv) {
        owner = bv;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on the AsyncTask background thread, not the main thread.
        owner.sendStatsPing();
        return null;
    }
}
