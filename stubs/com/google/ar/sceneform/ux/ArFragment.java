// Stand-in for Sceneform UX's ArFragment.
package com.google.ar.sceneform.ux;

public class ArFragment extends BaseArFragment {
}
