package vip;

/**
 * Stand-in for the maker's VIP/purchase SDK: the user is never VIP.
 */
public class VipManager {

    public static boolean isVip() {
        return false;
    }
}
