package app.reader;

// EN: Task that calls isKitKat and then findAllMatches.
// KO: isKitKat을 호출한 뒤 findAllMatches를 호출하는 작업입니다.
class ReloadRunnable implements Runnable {
    final BookView owner;

    ReloadRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        // The isKitKat result is not used; only the call happens before findAllMatches.
        owner.isKitKat();
        owner.findAllMatches();
    }
}
