/*
 * Immutable name/value pair used to build form parameters: the name is required and the value may
 * be null. Equality, hashing and the text form each treat a null value as its own case.
 */
package com.oblarel.net.apache;

import org.apache.http.util.CharArrayBuffer;

import java.io.Serializable;

public class BasicNameValuePair implements NameValuePair, Serializable, Cloneable
{

    private static final long serialVersionUID = -6437800749411518984L;

    private final String name;
    private final String value;

    public BasicNameValuePair(final String name, final String value)
    {
        super();
        // Rejecting a null name here lets equals, hashCode and toString use name without null
        // checks.
        if (name == null)
        {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getValue()
    {
        return this.value;
    }

    public String toString()
    {

        String result;

        // A null value yields the bare name, so the pair prints as "title" rather than
        // "title=null".
        if (this.value == null)
        {
            result = this.name;

        }
        else
        {
            // Sizes the buffer exactly: name "a" and value "bc" give 1 + 1 + 2 = 4 chars for
            // "a=bc".
            int len = this.name.length() + 1 + this.value.length();
            CharArrayBuffer buffer = new CharArrayBuffer(len);
            buffer.append(this.name);
            buffer.append("=");
            buffer.append(this.value);
            result = buffer.toString();
        }

        return result;
    }

    public boolean equals(final Object object)
    {
        if (object == null)
            return false;
        if (this == object)
            return true;
        if (object instanceof NameValuePair)
        {
            BasicNameValuePair that = (BasicNameValuePair) object;
            // Names compare with String.equals, and values go through LangUtils.equal, so two null
            // values count as equal.
            return this.name.equals(that.name)
                    && LangUtils.equal(this.value, that.value);
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        // Starts at 17 and folds in each field as hash*37 + fieldHash, with null adding 0; name
        // "a" (hash 97) and a null value give (17*37+97)*37 = 726*37 = 26862.
        int hash = 17;
        hash = LangUtils.hash(hash, this.name);
        hash = LangUtils.hash(hash, this.value);
        return hash;
    }

    /**
     * A shallow copy is enough because both fields are final Strings.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
