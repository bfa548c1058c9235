/*
 * Holds one page of discussion-list data as plain mutable state. The outer class carries a result
 * string, paging values, the resource the page belongs to, and a list of ItemsBean entries. Each
 * entry holds an id, a long createDate, text content, an ownerResource string and two nested user
 * records, reached through fromUser and toUser. No method does more than read or write a single
 * field, so there is no validation and no required call order. Fields that are never set keep Java
 * defaults of null, 0 or false.
 */
package com.zc.hsxy.entity;

import java.util.List;

/**
 * 备注:讨论区列表
 */
public class DiscussListEntity {

    /**
     * Stored as given; nothing here checks or interprets its value, so callers decide what a
     * successful result looks like.
     */
    private String result;
    /**
     * Paging values are plain ints with no range check, and an unset page reads as 0. Nothing here
     * ties pageNo or pageSize to the number of entries in items.
     */
    private int pageSize;
    private int pageNo;
    /**
     * resourceId and resourceType are separate fields, and nothing checks that they agree; unset,
     * they read as 0 and null.
     */
    private int resourceId;
    private String resourceType;
    /**
     * Stays null until setItems is called, so callers must handle a null list as well as an empty
     * one.
     */
    private List<ItemsBean> items;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }


    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this entity.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getItems.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One entry in the page; it is static, so it can be created without an enclosing
     * DiscussListEntity instance.
     */
    public static class ItemsBean {

        /**
         * A long, so it can hold values beyond int range; this code does not fix the unit, and an
         * unset value reads as 0.
         */
        private long createDate;
        private int id;
        private String ownerResource;
        /**
         * Either user record may be null when absent or unset, so code that reads nickName or
         * headImage through fromUser or toUser must check for null first.
         */
        private FromUserBean fromUser;
        private String content;
        private ToUserBean toUser;

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOwnerResource() {
            return ownerResource;
        }

        public void setOwnerResource(String ownerResource) {
            this.ownerResource = ownerResource;
        }


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


        public ToUserBean getToUser() {
            return toUser;
        }

        public void setToUser(ToUserBean toUser) {
            this.toUser = toUser;
        }

        public FromUserBean getFromUser() {
            return fromUser;
        }

        public void setFromUser(FromUserBean fromUser) {
            this.fromUser = fromUser;
        }

        /**
         * Carries the same fourteen fields as ToUserBean but is a separate type. An instance of
         * one cannot be assigned to a field of the other, and a change to one class does not carry
         * over to the other.
         */
        public static class FromUserBean {

            private String thumbImage;
            private String nickName;
            /**
             * The boolean flags default to false when unset, and the getters cannot tell that
             * apart from an explicit false.
             */
            private boolean needApproval;
            private String xm;
            private boolean findable;
            private boolean phoneVisible;
            private boolean emailVisible;
            private boolean attentionable;
            private int integral;
            private int id;
            /**
             * verifyStatus, banPost and verifyType are plain int codes with no range or meaning
             * enforced here; 0 is both the default and a value a caller could set.
             */
            private int verifyStatus;
            private String headImage;
            private int banPost;
            private int verifyType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getThumbImage() {
                return thumbImage;
            }

            public void setThumbImage(String thumbImage) {
                this.thumbImage = thumbImage;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getXm() {
                return xm;
            }

            public void setXm(String xm) {
                this.xm = xm;
            }

            public String getHeadImage() {
                return headImage;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            /**
             * The boolean getters use the is prefix rather than get, so tools that follow
             * JavaBeans naming read them as properties such as needApproval and findable.
             */
            public boolean isNeedApproval() {
                return needApproval;
            }

            public void setNeedApproval(boolean needApproval) {
                this.needApproval = needApproval;
            }

            public boolean isFindable() {
                return findable;
            }

            public void setFindable(boolean findable) {
                this.findable = findable;
            }

            public boolean isPhoneVisible() {
                return phoneVisible;
            }

            public void setPhoneVisible(boolean phoneVisible) {
                this.phoneVisible = phoneVisible;
            }

            public boolean isEmailVisible() {
                return emailVisible;
            }

            public void setEmailVisible(boolean emailVisible) {
                this.emailVisible = emailVisible;
            }

            public boolean isAttentionable() {
                return attentionable;
            }

            public void setAttentionable(boolean attentionable) {
                this.attentionable = attentionable;
            }

            public int getIntegral() {
                return integral;
            }

            public void setIntegral(int integral) {
                this.integral = integral;
            }

            public int getVerifyStatus() {
                return verifyStatus;
            }

            public void setVerifyStatus(int verifyStatus) {
                this.verifyStatus = verifyStatus;
            }

            public int getBanPost() {
                return banPost;
            }

            public void setBanPost(int banPost) {
                this.banPost = banPost;
            }

            public int getVerifyType() {
                return verifyType;
            }

            public void setVerifyType(int verifyType) {
                this.verifyType = verifyType;
            }
        }

        /**
         * Mirrors FromUserBean field for field, with the same accessors, including the is-prefixed
         * boolean getters.
         */
        public static class ToUserBean {

            private String thumbImage;
            private String nickName;
            private boolean needApproval;
            private String xm;
            private boolean findable;
            private boolean phoneVisible;
            private boolean emailVisible;
            private boolean attentionable;
            private int integral;
            private int id;
            private int verifyStatus;
            private String headImage;
            private int banPost;
            private int verifyType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getThumbImage() {
                return thumbImage;
            }

            public void setThumbImage(String thumbImage) {
                this.thumbImage = thumbImage;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getXm() {
                return xm;
            }

            public void setXm(String xm) {
                this.xm = xm;
            }

            public String getHeadImage() {
                return headImage;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public boolean isNeedApproval() {
                return needApproval;
            }

            public void setNeedApproval(boolean needApproval) {
                this.needApproval = needApproval;
            }

            public boolean isFindable() {
                return findable;
            }

            public void setFindable(boolean findable) {
                this.findable = findable;
            }

            public boolean isPhoneVisible() {
                return phoneVisible;
            }

            public void setPhoneVisible(boolean phoneVisible) {
                this.phoneVisible = phoneVisible;
            }

            public boolean isEmailVisible() {
                return emailVisible;
            }

            public void setEmailVisible(boolean emailVisible) {
                this.emailVisible = emailVisible;
            }

            public boolean isAttentionable() {
                return attentionable;
            }

            public void setAttentionable(boolean attentionable) {
                this.attentionable = attentionable;
            }

            public int getIntegral() {
                return integral;
            }

            public void setIntegral(int integral) {
                this.integral = integral;
            }

            public int getVerifyStatus() {
                return verifyStatus;
            }

            public void setVerifyStatus(int verifyStatus) {
                this.verifyStatus = verifyStatus;
            }

            public int getBanPost() {
                return banPost;
            }

            public void setBanPost(int banPost) {
                this.banPost = banPost;
            }

            public int getVerifyType() {
                return verifyType;
            }

            public void setVerifyType(int verifyType) {
                this.verifyType = verifyType;
            }
        }
    }
}
