/*
 * Lists three view states: normal, selected and disabled.
 */
package org.kd.layers;

public enum ViewState
{
	Normal,
	Selected,
	Disabled;
}
