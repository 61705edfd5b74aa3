package app.reader;

import java.util.TimerTask;

// EN: Timer task to trigger a repaint once.
// KO: 한 번 다시 그리기를 트리거하는 타이머 작업입니다.
class RepaintTimerTask extends TimerTask {
    final BookView owner;

    RepaintTimerTask(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // EN: Send the repaint message and invalidate until the timer is marked stopped.
        // KO: 타이머가 중지로 표시될 때까지 다시 그리기 메시지를 보내고 무효화합니다.
        if (!owner.timerStopped && !owner.isScrollable) {
            owner.messageHandler.obtainMessage(1).sendToTarget();
            // postInvalidate is used because this runs on the Timer thread.
            owner.postInvalidate();
            if (owner.overlayVisible) {
                owner.mainWebView.postInvalidate();
            }
            // timerStopped makes the body run once until it is cleared, even if the timer keeps
            // firing.
            owner.timerStopped = true;
            owner.afterRepaint();
        }
    }
}
