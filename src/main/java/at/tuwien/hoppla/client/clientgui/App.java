/*
 * Prints a fixed greeting to standard output and ignores any command-line arguments.
 */
package at.tuwien.hoppla.client.clientgui;

public class App 
{
    public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}
