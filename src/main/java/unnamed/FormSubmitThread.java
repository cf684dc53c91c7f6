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
        if((userName = ((BaseItem) formFields.nicknameField).text != null ? ((BaseItem) formFields.nicknameField).text.trim() : "") == null)
        {
            userName = "";
        }
        // Null field text becomes an empty string, and both values are trimmed before being passed
        // on.
        ExitPage.setSearchParams(userName, ((BaseItem) formFields.phoneField).text == null ? "" : ((BaseItem) formFields.phoneField).text.trim());
        GameClient.instance.nextScreen = 53;
        // The loading indicator is hidden only after the next state is set.
        GameClient.hideLoading();
    }
}
