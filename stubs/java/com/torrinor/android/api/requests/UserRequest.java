// A stand-in for Copy's SDK user request, for running under Robolectric: one account per folder,
// its id taken from the folder's path.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.api.entities.User;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.IOException;

public class UserRequest extends Request<User> {

    public UserRequest(Copy copy, TokenPair tokenPair) {
        super(copy, tokenPair);
    }

    @Override
    public User execute() throws IOException, RequestFailedException {
        User user = new User();
        user.id = local("/").getCanonicalPath().hashCode() & 0x7fffffffL;
        user.first_name = "Copy";
        user.last_name = System.getProperty("user.name");
        return user;
    }
}
