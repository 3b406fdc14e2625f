/*
 * Abstract callback class whose subclasses implement a no-argument stopped() method.
 */
package co.fendavio.interfaces;

public abstract class AudioStoppedListener {
	public abstract void stopped();
}
