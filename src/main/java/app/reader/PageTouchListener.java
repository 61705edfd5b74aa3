package app.reader;

import android.view.MotionEvent;
import android.view.View;

// EN: Listener for touch events on the overlay page view.
// KO: 오버레이 페이지 뷰의 터치 이벤트를 처리하는 리스너입니다.
class PageTouchListener implements View.OnTouchListener {
    final BookView owner;

    PageTouchListener(BookView bv) {
        owner = bv;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // EN: Calculate coordinates relative to the image view.
        // KO: 이미지 뷰 기준의 상대 좌표를 계산합니다.
        int[] loc = new int[2];
        owner.imageView.getLocationOnScreen(loc);
        int x = (int) event.getX();
        int y = (int) event.getY();
        int relX = x - loc[0];
        // Edge zones use the imageView width: 1080 px gives x < 216 on the left and x > 864 on the
        // right; the middle does nothing here.
        int relY = y - loc[1];

        // EN: Tap on the left fifth of the view.
        // KO: 뷰의 왼쪽 1/5 영역 터치입니다.
        if (x < owner.imageView.getWidth() / 5) {
            if (owner.animationType != PageAnimation.None) {
                owner.animateNextPage();
            } else {
                owner.goPreviousPage();
            }
        }

        // EN: Tap on the right fifth of the view.
        // KO: 뷰의 오른쪽 1/5 영역 터치입니다.
        if (x > (int) (owner.imageView.getWidth() * 0.8f)) {
            if (owner.animationType != PageAnimation.None) {
                owner.animatePrevPage();
            } else {
                owner.goNextPage();
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
