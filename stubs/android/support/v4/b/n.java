/* Stand-in for the support library's Fragment (shrunk name b.n). It extends the framework
 * DialogFragment, which behaves as a plain fragment when added to a container and shows a dialog
 * only when shown on its own; b.m uses the latter. Each framework callback calls its shrunk twin,
 * whose default does nothing. */
package android.support.v4.b;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class n extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        e();
    }

    @Override
    public void onResume() {
        super.onResume();
        f();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    @Override
    public void onStop() {
        super.onStop();
        s();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        t();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    /** onStart */
    public void e() {
    }

    /** onResume */
    public void f() {
    }

    /** onPause */
    public void r() {
    }

    /** onStop */
    public void s() {
    }

    /** onDestroyView */
    public void t() {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public Bundle i() {
        return getArguments();
    }

    /** getContext */
    public Context j() {
        return getContext();
    }

    /** getActivity */
    public FragmentActivity k() {
        return (FragmentActivity) getActivity();
    }

    /** getResources */
    public Resources l() {
        return getResources();
    }

    /** getFragmentManager */
    public s m() {
        return new s(getFragmentManager());
    }

    /** getView */
    public View q() {
        return getView();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getString with format arguments */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** setHasOptionsMenu */
    public void c(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** setRetainInstance */
    public void d(boolean retain) {
        setRetainInstance(retain);
    }
}
