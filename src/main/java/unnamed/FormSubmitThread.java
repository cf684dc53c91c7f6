/*
 * Runs on its own thread: trims the nickname and phone text of the AddFriendScreen it was given,
 * using an empty string where a field's text is null, passes both to ExitPage.setSearchParams,
 * requests screen 53 and hides the loading indicator.
 */
package unnamed;

final class FormSubmitThread extends Thread
{
    private AddFriendScreen formFields;
    FormSubmitThread(AddFriendScreen form)
    {
        this.formFields = form;
    }

    public final void run()
    {
        String userName;
        if((userName = formFields.nicknameField.text != null ? formFields.nicknameField.text.trim() : "") == null)
        {
            userName = "";
        }
        ExitPage.setSearchParams(userName, formFields.phoneField.text == null ? "" : formFields.phoneField.text.trim());
        GameClient.instance.nextScreen = 53;
        GameClient.hideLoading();
    }
}
