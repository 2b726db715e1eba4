package com.linkedin.util.partitions;

/**
 * Partition key wrapping a string token, for token and prefix-list ranges. equals compares the
 * exact class and the token.
 */
public class TokenKey extends AbstractPartitionKey
{
    private static final long serialVersionUID = 1L;

    private final String _token;

    public TokenKey(String token)
    {
        super();
        _token = token;
    }

    public String getToken()
    {
        return _token;
    }

    @Override
    public int hashCode()
    {
        return _token == null ? 0 : _token.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        String other = ((TokenKey) obj)._token;
        return _token == null ? other == null : _token.equals(other);
    }

    @Override
    public String toString()
    {
        return "TokenKey(" + _token + ")";
    }
}
