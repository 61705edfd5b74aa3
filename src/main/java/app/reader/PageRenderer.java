package app.reader;

import android.graphics.Bitmap;

// EN: Logic to manage and render page bitmaps for the simulation engine.
// KO: 시뮬레이션 엔진을 위해 페이지 비트맵을 관리하고 렌더링하는 로직입니다.
class PageRenderer implements PageProvider {
    final BookView owner;

    PageRenderer(BookView backRef) {
        owner = backRef;
    }

    @Override
    public int getPageCount() {
        // Not refreshing gives 2 pages. Otherwise it is pagesInChapter plus 3 when ready to show,
        // else plus 2, so 10 pages gives 13 or 12.
        if (!owner.isRefreshing) {
            return 2;
        }
        if (owner.isReadyToShow()) {
            return owner.pagesInChapter + 3;
        }
        return owner.pagesInChapter + 2;
    }

    /**
     * OR only sets bits, so a 0xFF000000 background gives a darkOverlay of 0xFFA0A0A0.
     */
    @Override
    public void drawPage(PageCanvas canvas, int width, int height, int pageIndex) {
        // EN: Dimmed background color for the back side of the page.
        // KO: 페이지 뒷면에 쓰이는 어둡게 처리된 배경색입니다.
        int darkOverlay = owner.backgroundColor | 0x30000000 | 0xa0a0a0;

        // EN: Page bitmaps are only used for the Curl animation in the normal state.
        // KO: 페이지 비트맵은 정상 상태의 컬 애니메이션에서만 사용됩니다.
        if (owner.animationType == PageAnimation.Curl) {
            // Textures are used only with curl, the NORMAL state, no animation and refreshing;
            // every other case paints both sides with the background.
            if (owner.loadStateHolder != ViewState.NORMAL) {
                canvas.setColor(owner.backgroundColor, 1);
                canvas.setColor(owner.backgroundColor, 2);
            } else if (owner.animating) {
                canvas.setColor(owner.backgroundColor, 1);
                canvas.setColor(owner.backgroundColor, 2);
            } else {
                if (!owner.isRefreshing) {
                    canvas.setColor(owner.backgroundColor, 1);
                    canvas.setColor(owner.backgroundColor, 2);
                } else {
                    Bitmap bitmap1 = owner.getPageBitmap(pageIndex);
                    Bitmap bitmap2 = owner.getPageBitmap(pageIndex);

                    if (!(bitmap1 == null || bitmap1.isRecycled())) {
                        canvas.setTexture(bitmap1, 1);
                    } else {
                        canvas.setColor(owner.backgroundColor, 1);
                    }

                    if (!(bitmap2 == null || bitmap2.isRecycled())) {
                        canvas.setTexture(bitmap2, 2);
                    } else {
                        // A missing side 2 reuses a usable bitmap1 and then darkOverlay only
                        // while not ready to show; otherwise side 2 is plain background.
                        if (!owner.isReadyToShow() && bitmap1 != null && !bitmap1.isRecycled()) {
                            canvas.setTexture(bitmap1, 2);
                            canvas.setColor(darkOverlay, 2);
                        } else {
                            canvas.setColor(owner.backgroundColor, 2);
                        }
                    }
                }
            }
        } else {
            // EN: Other animations only use the background color.
            // KO: 다른 애니메이션은 배경색만 사용합니다.
            canvas.setColor(owner.backgroundColor, 1);
            canvas.setColor(owner.backgroundColor, 2);
        }
    }
}
