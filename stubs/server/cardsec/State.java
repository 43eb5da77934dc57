// Stand-in for the app's server and SMS gateway: the server's state, loaded from /cardsec/seed.json.
package cardsec;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the server state that load parses with Gson from the seed.json resource; Gson skips the
 * transient fields, which keep their initial values such as nextId 2001, and user returns the
 * first user whose mobileName matches, or null.
 */
class State {
    int apkVersion;
    String insuranceTerms;
    List<User> users = new ArrayList<>();
    List<Msg> notices = new ArrayList<>();
    List<Bank> banks = new ArrayList<>();
    transient int nextId = 2001;

    static State load() {
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/cardsec/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    User user(String mobileName) {
        for (User u : users) if (u.mobileName.equals(mobileName)) return u;
        return null;
    }

    static class User {
        String mobileName, mobilePwd, payPwd, isValid, realName, idCard, mobilePhone, nickName, gender, email;
        BigDecimal balance = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
        Card savingCard;
        List<Card> cards = new ArrayList<>();
        List<Msg> messages = new ArrayList<>();
        Policy policy;
        transient String token;
        transient byte[] idCardPhoto;
        transient List<Bill> bills = new ArrayList<>();
        transient List<Plan> plans = new ArrayList<>();
        transient List<Map<String, String>> loans = new ArrayList<>();
    }

    static class Card {
        String bankCardId, cardNo, issuingBank, billDay, repayDay, reservedCell;
    }

    static class Msg {
        String msgTime, msgContent;
    }

    static class Bank {
        String bankcode, bankname;
    }

    static class Policy {
        String issureObj, policyNumber, assuredMan, startDate, endDate, guarantAmt, guarantFee;
    }

    static class Bill {
        String orderItemId, tradeType, tradeTimeString, bankCard, tradeRst, tradeAmount;
    }

    static class Item {
        String orderType, planDate, planAmount, rstDesc = "NULL";
    }

    /** kind "20": a repayment plan (items 20 and 50, frozen amount, month and days); "10": consumption items. */
    static class Plan {
        String bankCardId, kind, month, repayDay;
        BigDecimal frozen = BigDecimal.ZERO;
        List<Item> items = new ArrayList<>();
    }
}
