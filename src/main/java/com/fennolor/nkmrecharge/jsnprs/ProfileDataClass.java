/*
 * Wraps one User object that describes a profile: firm name, the contact person's first name,
 * mobile number and address, plus account, sales and support phone numbers, a support email and a
 * support_whatsapp contact. All fields are strings passed in and out unchanged, with no validation
 * of numbers or email format. The nested User is static, so it can be created on its own.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class ProfileDataClass
{

    /**
     * user : {"account_contact_no":"","sales_contact_no":"","support_contact_no":"","support_contact_email":"","firm_name":"","contact_person_first_name":"","mobile1":"","address1":"","support_whatsapp":""}
     */

    private User user;

    /**
     * Returns null until setUser runs or a mapper fills the user key shown in the sample.
     */
    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Mutable bean for the user object. Its field names match the sample keys one to one,
     * including underscores, so renaming a field breaks any mapping done by name.
     */
    public static class User
    {
        /**
         * account_contact_no :
         * sales_contact_no :
         * support_contact_no :
         * support_contact_email :
         * firm_name :
         * contact_person_first_name :
         * mobile1 :
         * address1 :
         * support_whatsapp :
         */

        private String account_contact_no;
        private String sales_contact_no;
        private String support_contact_no;
        private String support_contact_email;
        private String firm_name;
        private String contact_person_first_name;
        /**
         * mobile1 is separate from the account, sales and support numbers; the sample shows every
         * field as an empty string, which is stored as given rather than as null.
         */
        private String mobile1;
        private String address1;
        private String support_whatsapp;

        /**
         * support_whatsapp is a plain string like the other contacts; nothing checks that it is a
         * phone number.
         */
        public String getSupport_whatsapp()
        {
            return support_whatsapp;
        }

        public void setSupport_whatsapp(String support_whatsapp)
        {
            this.support_whatsapp = support_whatsapp;
        }

        public String getAccount_contact_no()
        {
            return account_contact_no;
        }

        public void setAccount_contact_no(String account_contact_no)
        {
            this.account_contact_no = account_contact_no;
        }

        public String getSales_contact_no()
        {
            return sales_contact_no;
        }

        public void setSales_contact_no(String sales_contact_no)
        {
            this.sales_contact_no = sales_contact_no;
        }

        public String getSupport_contact_no()
        {
            return support_contact_no;
        }

        public void setSupport_contact_no(String support_contact_no)
        {
            this.support_contact_no = support_contact_no;
        }

        public String getSupport_contact_email()
        {
            return support_contact_email;
        }

        public void setSupport_contact_email(String support_contact_email)
        {
            this.support_contact_email = support_contact_email;
        }

        public String getFirm_name()
        {
            return firm_name;
        }

        public void setFirm_name(String firm_name)
        {
            this.firm_name = firm_name;
        }

        public String getContact_person_first_name()
        {
            return contact_person_first_name;
        }

        public void setContact_person_first_name(String contact_person_first_name)
        {
            this.contact_person_first_name = contact_person_first_name;
        }

        public String getMobile1()
        {
            return mobile1;
        }

        public void setMobile1(String mobile1)
        {
            this.mobile1 = mobile1;
        }

        public String getAddress1()
        {
            return address1;
        }

        public void setAddress1(String address1)
        {
            this.address1 = address1;
        }
    }
}
