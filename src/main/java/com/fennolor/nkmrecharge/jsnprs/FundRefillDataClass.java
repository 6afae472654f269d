/*
 * Holds a list of fund refill requests together with a dl_discount string, in the shape of the
 * sample payload below. Each Refills entry keeps one request's id, transaction or cheque number,
 * bank, firm, branch, request time, refill amount, upfront discount, received amount, payment mode
 * and status, plus an optional mobile and wallet type. Everything is a String and nothing is
 * computed, so amounts, discounts and the day-month-year timestamps must be parsed by callers.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class FundRefillDataClass
{

    /**
     * refills : [{"id":"30310","trans_cheque_no":"112","bank":"HDFC","firm_name":"   H11","branch":"   Airoli","request_datetime":"27-06-2022 01:10 PM","amount_refill":"200","upfront_discount":"2","amount_received":"198","payment_mode":"1","status":"waiting"},{"id":"30309","mobile1":"","trans_cheque_no":"4354656","bank":"imps img","firm_name":"   H11","branch":"    MumbaiRF","request_datetime":"05-04-2022 02:34 PM","amount_refill":"2000","upfront_discount":"1.5","amount_received":"1970","payment_mode":"1","status":"waiting"},{"id":"30308","mobile1":"","trans_cheque_no":"5464544","bank":"img","firm_name":"   H11","branch":"AMRAVTI","request_datetime":"05-04-2022 02:33 PM","amount_refill":"20000","upfront_discount":"1","amount_received":"19800","payment_mode":"3","wallet_type":"1","status":"waiting"},{"id":"30307","mobile1":"","trans_cheque_no":"","bank":"","firm_name":"","branch":"","request_datetime":"03-03-2022 12:08 AM","amount_refill":"1","upfront_discount":"1","amount_received":"1","payment_mode":"3","wallet_type":"1","status":"success"}]
     * dl_discount : 1.5
     */

    private String dl_discount;
    private List<Refills> refills;

    /**
     * Returns dl_discount verbatim, such as "1.5" in the sample; it is separate from each entry's
     * upfront_discount, and nothing here links the two.
     */
    public String getDl_discount()
    {
        return dl_discount;
    }

    public void setDl_discount(String dl_discount)
    {
        this.dl_discount = dl_discount;
    }

    /**
     * The list reference given to setRefills or a mapper, returned without copying; it is null
     * until set.
     */
    public List<Refills> getRefills()
    {
        return refills;
    }

    public void setRefills(List<Refills> refills)
    {
        this.refills = refills;
    }

    /**
     * One refill request. In the sample, amount_received is smaller than amount_refill (a refill
     * of 2000 with a discount of 1.5 gives 1970 received), but this class only stores the three
     * strings, so any check or derivation of that relation lives elsewhere.
     */
    public static class Refills
    {
        /**
         * id : 30310
         * trans_cheque_no : 112
         * bank : HDFC
         * firm_name :    H11
         * branch :    Airoli
         * request_datetime : 27-06-2022 01:10 PM
         * amount_refill : 200
         * upfront_discount : 2
         * amount_received : 198
         * payment_mode : 1
         * status : waiting
         * mobile1 :
         * wallet_type : 1
         */

        private String id;
        private String trans_cheque_no;
        private String bank;
        private String firm_name;
        private String branch;
        /**
         * request_datetime keeps the text form shown in the sample, with an AM/PM marker; sorting
         * these strings does not give time order, because the day comes first.
         */
        private String request_datetime;
        /**
         * Amount fields hold text such as "200", and discounts can be fractional like "1.5", so
         * Integer.parseInt would throw on some entries.
         */
        private String amount_refill;
        private String upfront_discount;
        private String amount_received;
        /**
         * payment_mode is an opaque code such as "1" or "3"; this class does not define its
         * meaning.
         */
        private String payment_mode;
        /**
         * status is kept as free text; the sample shows "waiting" and "success", and no enum
         * restricts it to other values.
         */
        private String status;
        /**
         * mobile1 and wallet_type are missing from some sample entries, so for a given request
         * either can be null as well as empty.
         */
        private String mobile1;
        private String wallet_type;

        public String getUpfront_discount()
        {
            return upfront_discount;
        }

        public void setUpfront_discount(String upfront_discount)
        {
            this.upfront_discount = upfront_discount;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getBank()
        {
            return bank;
        }

        public void setBank(String bank)
        {
            this.bank = bank;
        }

        public String getTrans_cheque_no()
        {
            return trans_cheque_no;
        }

        public void setTrans_cheque_no(String trans_cheque_no)
        {
            this.trans_cheque_no = trans_cheque_no;
        }

        public String getBranch()
        {
            return branch;
        }

        public void setBranch(String branch)
        {
            this.branch = branch;
        }

        public String getFirm_name()
        {
            return firm_name;
        }

        public void setFirm_name(String firm_name)
        {
            this.firm_name = firm_name;
        }

        public String getMobile1()
        {
            return mobile1;
        }

        public void setMobile1(String mobile1)
        {
            this.mobile1 = mobile1;
        }

        public String getPayment_mode()
        {
            return payment_mode;
        }

        public void setPayment_mode(String payment_mode)
        {
            this.payment_mode = payment_mode;
        }

        public String getAmount_refill()
        {
            return amount_refill;
        }

        public void setAmount_refill(String amount_refill)
        {
            this.amount_refill = amount_refill;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getAmount_received()
        {
            return amount_received;
        }

        public void setAmount_received(String amount_received)
        {
            this.amount_received = amount_received;
        }

        public String getRequest_datetime()
        {
            return request_datetime;
        }

        public void setRequest_datetime(String request_datetime)
        {
            this.request_datetime = request_datetime;
        }

        public String getWallet_type()
        {
            return wallet_type;
        }

        public void setWallet_type(String wallet_type)
        {
            this.wallet_type = wallet_type;
        }
    }
}
