/*
 * A Runnable holding only a BookView; running it calls owner.finishRotation.
 */
package app.reader;

// EN: Task that finishes a rotation once the rotation delay has passed.
class RotationRunnable implements Runnable {
    final BookView owner;

    RotationRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.finishRotation();
    }
}
