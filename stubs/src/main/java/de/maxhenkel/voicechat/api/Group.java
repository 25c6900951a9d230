// Stand-in for Simple Voice Chat: a voice group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();
    String getName();

    enum Type { NORMAL, OPEN, ISOLATED }

    interface Builder {
        Builder setName(String name);
        Builder setPassword(String password);
        Builder setType(Type type);
        Builder setPersistent(boolean persistent);
        Group build();
    }
}
