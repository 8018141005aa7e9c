<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h3>登录</h3>
<form method="post" action="<%=request.getContextPath()%>/login/log.act">
  用户名 <input type="text" name="username"><br>
  密码 <input type="password" name="userpwd"><br>
  <input type="submit" value="登录">
</form>
</body>
</html>
