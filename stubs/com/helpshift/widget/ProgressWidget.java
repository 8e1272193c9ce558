// Stands in for the support SDK's form progress state (the SDK is not served).
package com.helpshift.widget;

public class ProgressWidget extends ToggleWidget {
}
