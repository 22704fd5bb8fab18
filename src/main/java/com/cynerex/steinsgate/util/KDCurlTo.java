/*
 * An interval action that moves a target's curl value from its value at start to 0 across the
 * duration. The target must implement KDCurlProtocol, or the casts fail.
 */
package com.cynerex.steinsgate.util;

import engine.core.actions.interval.ActionInterval;
import app.texture.KDNode;

public class KDCurlTo extends ActionInterval 
{
	float toValue = 0.0f;
	float fromValue = 800.0f;
		
    protected KDCurlTo (float d)
    {
        super (d);
    }    
    
    public static KDCurlTo action (float d)
    {
        return new KDCurlTo (d);
    }

    @Override
    public void update (float t) 
    {
        ((KDCurlProtocol) target).setCurlValue(fromValue + (toValue - fromValue) * t);
    }

    @Override
    public KDCurlTo copy () 
    {
        // The copy keeps only the duration; its start value is read again when it starts.
        return new KDCurlTo (super.duration);
    }

    @Override
    public void start (KDNode target) 
    {
        super.start (target);
        // Reading the current value here replaces the 800 default, so the animation continues from
        // wherever the curl currently is.
        fromValue = ((KDCurlProtocol) this.target).getCurlValue();
    }    
}
