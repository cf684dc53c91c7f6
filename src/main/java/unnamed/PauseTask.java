/*
 * When the message dialog closes, result 1 sets the client's next screen to 3; any other result
 * makes the closing thread sleep for 600 ms.
 */
package unnamed;

final class PauseTask extends MessageDialog
{
    public final void onClose()
    {
        if( result == 1 )
        {
            GameClient.instance.nextScreen = 3;
        }
        else
        {
            try
            {
                Thread.sleep( 600L );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
    }
}
