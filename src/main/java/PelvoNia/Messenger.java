package PelvoNia;

// Shows the program's messages to the user; alert also draws the user's attention.

public interface Messenger
{
	public void message (String text, boolean alert);
}
